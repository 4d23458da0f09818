// Part of the sign-in stand-in (see account.AccountManager): the answer of refreshAccountInfo.
package callback;

import account.UserAccount;

public interface AccountCallback {

    void onSuccess(UserAccount userAccount);

    void onError();

    void onFail();
}
