// Part of the sign-in stand-in: the accounts library's web addresses the app reads. They are the
// code's own member host (app.remote.MemberApi) unless the system property "flashlight.member.host"
// points them elsewhere (e.g. http://127.0.0.1:PORT for a local server in a run or test); it is read
// when this class loads. The URL getters end in "?" because callers append "source=..." directly.
package account;

import app.remote.MemberApi;

public class ApiConfig {

    public static String getHost() {
        return System.getProperty("flashlight.member.host", MemberApi.MEMBER_HOST);
    }

    /** The product (commodity) list, served by the points server (app.score.ScoreUrls.setBase moves it with the rest). */
    public static String COMMODITY_LIST_URL = System.getProperty("points.server", app.score.ScoreUrls.DEFAULT_BASE) + "/commodity/list";

    public static String getPersonalInfoUrl() {
        return getHost() + "/auth/personalInfo?";
    }

    public static String getThirdPartyUrl() {
        return getHost() + "/auth/thirdPartyInfo?";
    }

    /** The privacy page: MemberApi.PRIVACY_POLICY_URL unless the host setting is given. */
    public static String getPrivacyUrl() {
        String host = System.getProperty("flashlight.member.host");
        return (host == null ? MemberApi.PRIVACY_POLICY_URL : host + "/ddn/ddnPolicy.html") + "?";
    }
}
