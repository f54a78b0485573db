/*
 * Seed model of StubServer, a stand-in for the app's server (for runs and tests). Gson maps
 * auction-seed.json (a test resource on the classpath) onto these classes.
 */
package com.zenlaria.stubs;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Seed {
    String servicePhone;
    String officialAccounts;
    List<Banner> banners;
    List<User> users;
    List<Auction> auctions;
    List<Trailer> trailers;

    static final class Banner {
        String image, link;
    }

    /** Also the live account record: the server changes the password and adds new users. */
    static final class User {
        int uid;
        String mobile, password, nickname;
        int walletPledge, walletPledgeFreeze, transferPledge;
    }

    /** kind 0 is the normal auction list, kind 1 the CSA list. */
    static final class Auction {
        int pid, gid, kind, brand, onset, pledge, bids;
        String name, goodsType, brandName, city, province;
        /** Offsets from the server's clock at start, e.g. "-1d2h", "+3h", "+30m". */
        String starts, ends;
        List<String> pictures, images, procedureImages, paramImages;
        boolean procedures;
        /** Basic parameters as words; when absent, paramImages are shown instead. */
        List<Param> params;
    }

    static final class Param {
        String title, content, color;
    }

    static final class Trailer {
        String name, city, pictureTop;
        List<String> pictures;
    }

    static Seed load() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/auction-seed.json")) {
            if (in == null) throw new IOException("auction-seed.json is not on the classpath");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(r, Seed.class);
            }
        }
    }

    private static final Pattern PART = Pattern.compile("(\\d+)([dhm])");

    /** "+1d4h" → milliseconds; "-2h" → negative; "0" → 0. */
    static long offsetMillis(String s) {
        long total = 0;
        Matcher m = PART.matcher(s);
        while (m.find()) {
            long n = Long.parseLong(m.group(1));
            total += n * switch (m.group(2)) {
                case "d" -> 86_400_000L;
                case "h" -> 3_600_000L;
                default -> 60_000L;
            };
        }
        return s.trim().startsWith("-") ? -total : total;
    }
}
