/*
 * Turns an encrypted JSON list of ad vendor entries into ad.AdVendor objects and picks one of them
 * at random, weighted by each vendor's percent. parseVendors and parseVendorsFiltered decrypt
 * every field with AesCrypto using the same secKey and keep only entries whose decrypted platform
 * is one of a fixed set of names; the list they return is what pickAdVendor draws from. A
 * malformed or undecryptable entry is printed and skipped, so the result can be shorter than the
 * input.
 */
package com.teltenex.flashlight.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import common.StringEmptyUtil;

public class AdSelector {

    public static ad.AdVendor pickAdVendor(List<ad.AdVendor> vendors) {
        if (vendors == null || vendors.size() == 0) {
            return null;
        }
        // The weights are summed first so that one random draw over the whole range can be mapped
        // onto a single vendor.
        int totalPercentage = 0;
        for (int i = 0; i < vendors.size(); i++) {
            totalPercentage += vendors.get(i).percent;
        }

        // A total of zero means no vendor carries any weight, so nothing is chosen.
        if (totalPercentage == 0) {
            return null;
        } else if (totalPercentage > 0) {
            // Example: percents 30 and 70 give a total of 100 and ran in 0..99; for ran = 45 the
            // first test 45 < 30 fails, ran drops to 15, and 15 < 70 returns the second vendor.
            int ran = new Random().nextInt(totalPercentage);

            try {
                for (int i = 0; i < vendors.size(); i++) {
                    if (ran < vendors.get(i).percent) {
                        return vendors.get(i);
                    }
                    ran -= vendors.get(i).percent;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when the weights sum to a negative value or the weighted loop returns nothing;
        // the first or second vendor is then taken with equal chance.
        int ran = new Random().nextInt(2);
        if (ran == 0) {
            return vendors.get(0);
        }
        return vendors.get(1);
    }

    public static List<ad.AdVendor> parseVendors(JSONArray adVendors, String secKey) {
        List<ad.AdVendor> vendors = new ArrayList<>();

        if (adVendors == null || adVendors.length() == 0) {
            return vendors;
        }

        for (int i = 0; i < adVendors.length(); i++) {
            ad.AdVendor adVendor = new ad.AdVendor();
            try {
                JSONObject object = adVendors.getJSONObject(i);
                // The JSON key is read exactly as "platfrom", and the decrypted platform decides
                // whether the other fields are parsed at all.
                adVendor.platform = AesCrypto.decrypt(object.getString("platfrom"), secKey);
                // Only three platform names are accepted; an entry with any other name is built
                // but never added.
                if (!"穿山甲".equals(adVendor.platform) && !"广点通".equals(adVendor.platform) && !"百度".equals(adVendor.platform)) {
                    //不认识
                } else {
                    adVendor.appId = AesCrypto.decrypt(object.getString("appid"), secKey);
                    adVendor.asid = AesCrypto.decrypt(object.getString("asid"), secKey);
                    adVendor.percent = Integer.parseInt(AesCrypto.decrypt(object.getString("percent"), secKey));
                    String ctime = object.getString("ctime");
                    if (!StringEmptyUtil.isEmpty(ctime)) {
                        // The decrypted ctime is multiplied by 1000, e.g. "5" becomes 5000, and an
                        // empty ctime gives 0; a missing ctime key makes getString throw, and the
                        // whole entry is dropped.
                        adVendor.ctime = Integer.parseInt(AesCrypto.decrypt(ctime, secKey)) * 1000;
                    } else {
                        adVendor.ctime = 0;
                    }
                    // Only entries that have an adPlaceId containing the fixed marker are added,
                    // so an otherwise valid entry without adPlaceId never reaches the list.
                    if (object.has("adPlaceId")) {
                            String adPlaceId = AesCrypto.decrypt(object.getString("adPlaceId"), secKey);
                            if (!StringEmptyUtil.isEmpty(adPlaceId) && adPlaceId.contains("QXQFg0ZH")) {
                                    vendors.add(adVendor);
                                }
                        }
                }
            } catch (Exception e) {
                // An exception from any decrypt or parse drops only the current entry, and the
                // loop continues with the next one.
                e.printStackTrace();
            }
        }
        return vendors;
    }


    /**
     * 只解析穿山甲和广点通的 vendors
     */
    public static List<ad.AdVendor> parseVendorsFiltered(JSONArray adVendors, String secKey) {
        List<ad.AdVendor> vendors = new ArrayList<>();

        // Unlike parseVendors, only two of the platform names are accepted, ctime and adPlaceId
        // are not read, and an entry is added as soon as its percent parses.
        for (int i = 0; i < adVendors.length(); i++) {
            ad.AdVendor adVendor = new ad.AdVendor();
            try {
                JSONObject object = adVendors.getJSONObject(i);
                adVendor.platform = AesCrypto.decrypt(object.getString("platfrom"), secKey);
                if ("穿山甲".equals(adVendor.platform) || "广点通".equals(adVendor.platform)) {
                    adVendor.appId = AesCrypto.decrypt(object.getString("appid"), secKey);
                    adVendor.asid = AesCrypto.decrypt(object.getString("asid"), secKey);
                    adVendor.percent = Integer.parseInt(AesCrypto.decrypt(object.getString("percent"), secKey));
                    vendors.add(adVendor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vendors;
    }
}
