package backend;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the small working replacement of the app's backend (test/dev only): the content read from
 * backend/data.json. URLs in it are relative to the server ("/res/..."); the server completes them.
 */
final class Data {

    int page_size = 10;
    Map<String, String> sys_article = new HashMap<>();
    List<Seed> accounts = new ArrayList<>();
    List<SeedComment> comments = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<Hall> halls = new ArrayList<>();
    List<Goods> goods = new ArrayList<>();
    List<Article> articles = new ArrayList<>();
    List<LiterType> literature_types = new ArrayList<>();
    List<Music> music = new ArrayList<>();

    /** A demo account; its password is kept in plain text in the file and hashed as the app does. */
    static final class Seed {
        String mobile, password, nick_name, head_url;
    }

    /** A comment present from the start; target is "article:<id>" or "goods:<id>". */
    static final class SeedComment {
        String target, mobile, detail, create_time;
    }

    /** A message every member sees in the message list. */
    static final class Notice {
        int id;
        String name, content, create_time;
    }

    /** A hall; map_key places it on the map (tab 3), goods are its top-level exhibit ids. */
    static final class Hall {
        int id;
        String hall_no, name, cover, map_key, exhibition, exhibition_des;
        List<String> focus = new ArrayList<>();
        List<Integer> goods = new ArrayList<>();
        /** A hall without a panorama: its view_url is "". */
        boolean no_view;
    }

    /** An exhibit; hall_no is its own exhibit number (the QR code's hallno), children those of a "child" group. */
    static final class Goods {
        int id;
        String hall_no, name, describe, cover, jump_type, detail, audio_cn, audio_en;
        List<String> focus = new ArrayList<>();
        List<Integer> children = new ArrayList<>();
    }

    /** An exhibition article; one with detailv set is the page of that type (music, building), not listed. */
    static final class Article {
        int article_id;
        String name, start_time, end_time, cover, detail, detailv;
        List<String> focus = new ArrayList<>();
    }

    static final class LiterType {
        int id;
        String name, introduce, cover;
        List<Liter> items = new ArrayList<>();
    }

    static final class Liter {
        int id;
        String name, cover;
        List<String> focus = new ArrayList<>();
    }

    static final class Music {
        int id;
        String name, cover, music_url;
    }

    static Data load() {
        try (InputStream in = Data.class.getResourceAsStream("/backend/data.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read backend/data.json", e);
        }
    }
}
