// Stand-in for the app's backend: the act/* and file/* actions (activities, footprints, members, messages, likes, files).
package backend;

import static backend.Backend.*;

import java.text.SimpleDateFormat;
import java.util.*;

class ActActions {
    static final String[] STR = {"type", "title", "address", "feePay", "cfgRefund", "appVer", "enrollItems", "attrContentFileName",
            "scheduleInfo", "tagsInfo", "tempUserIdList", "myLocationInfo", "desc", "actIconFileName", "cityName", "districtName",
            "creatorName", "organizerName", "beginTime", "endTime", "acceptingBeginTime", "acceptingEndTime"};
    static final String[] INT = {"maxCandidatee", "category", "subCategory", "status", "switchesTag", "reminderOffsetType", "recurrenceType"};
    static final String[] LONG = {"creator", "organizer", "footprintOrActId"};
    static final int PUBLISHED = 16 | 32 | 64 | 128, OPER_NEW = 1, OPER_REMOVE = 8, REMOVED = 0x20;

    static void register(Map<String, Action> m) {
        m.put("act/AddAct", r -> {
            long id = nextId(), uid = user(r.uid()).l("userId");
            Rec a = new Rec().with("entityId", id).with("creator", uid).with("organizer", uid).with("creatorName", nick(uid))
                    .with("organizerName", nick(uid)).with("category", 1).with("subCategory", 0).with("status", 1)
                    .with("numOfAccepted", 0).with("scannedNum", 0).with("sharedNum", 0).with("creationDate", now());
            fill(a, r);
            acts.put(id, a);
            // Its QR code (the link RecommendAppActivity shares), where WEAActivityHelper.getFileNameOfActQrcode looks for it.
            String link = "http://www.app-site.example/WeAct/function/" + (a.i("category") == 2 ? "displayFoot" : "displayAct")
                    + ".html?p1=" + (id + 2811) + "&p2=" + md5(md5(id + "2811") + "YOUR_SIGN_SALT");
            blobs.put("img/user/" + a.l("creator") + "/1" + id + "_02.png", qrPng(link));
            r.obj(actJson(a));
        });
        m.put("act/ModifyAct", r -> {
            Rec a = own(r, r.l("entityId"));
            fill(a, r);
        });
        m.put("act/ModifyActStatus", r -> {
            Rec a = act(r.l("activityId"));
            int status = r.i("status", 0);
            if (a.l("creator") == r.uid() || a.l("organizer") == r.uid()) a.put("status", status);
            else {
                Rec me = member(a.l("entityId"), r.uid());
                if (me == null) throw new Fail(1001, "无权修改该活动");
                if (status == 2) me.put("status", me.i("status") | REMOVED);
            }
        });
        m.put("act/FetchAct", r -> {
            Rec a = act(r.l("entityId"));
            Rec me = member(a.l("entityId"), r.uid());
            if (me != null && r.flag("clearBadge")) me.put("badgeType", 0);
            r.obj(actJson(a));
        });
        m.put("act/FetchActs", r -> {
            List<Rec> list = new ArrayList<>();
            for (Long id : ids(r.s("idList"))) if (acts.containsKey(id)) list.add(actJson(acts.get(id)));
            r.obj(list);
        });
        m.put("act/FetchActsOfUser", ActActions::actsOfUser);
        m.put("act/FetchPubActs", r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec a : acts.values()) if (pubMatch(a, r) && inDay(a, r.s("thatDay"))) list.add(0, actJson(a));
            r.page(list);
        });
        m.put("act/FetchPubActTags", r -> {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Calendar day = Calendar.getInstance();
            day.setTime(f.parse(r.s("startDate")));
            Date end = f.parse(r.s("endDate", r.s("startDate")));
            StringBuilder b = new StringBuilder();
            for (int n = 0; !day.getTime().after(end) && n < 400; n++, day.add(Calendar.DATE, 1)) {
                int count = 0;
                for (Rec a : acts.values()) if (pubMatch(a, r) && inDay(a, f.format(day.getTime()))) count++;
                b.append(n > 0 ? "," : "").append(count);
            }
            r.obj(b.toString());
        });
        m.put("act/FetchMesgsOfAct", r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec msg : messages.values()) if (msg.l("activityId") == r.l("activityId")) list.add(msg.pub());
            r.page(list);
        });
        m.put("act/AddActMesg", r -> {
            Rec a = act(r.l("activityId"));
            if (r.s("message") == null) throw new Fail(1001, "留言不能为空");
            Rec msg = new Rec().with("entityId", nextId()).with("activityId", a.l("entityId")).with("senderId", r.l("senderId"))
                    .with("senderName", r.s("senderName", nick(r.l("senderId")))).with("receiverId", r.s("receiverId") == null ? null : r.l("receiverId"))
                    .with("receiverName", r.s("receiverName")).with("message", r.s("message")).with("state", 1).with("sendTime", now());
            messages.put(msg.l("entityId"), msg);
            r.obj(msg.pub());
        });
        m.put("act/RemoveActMesg", r -> {
            Rec msg = messages.get(r.l("mesgId"));
            if (msg == null || msg.l("activityId") != r.l("activityId")) throw new Fail(1001, "留言不存在");
            long me = r.l("appUserId");
            if (msg.l("senderId") != me && act(msg.l("activityId")).l("creator") != me) throw new Fail(1001, "无权删除该留言");
            msg.put("state", 4);
        });
        m.put("act/AddActStats", r -> {
            Rec a = act(r.l("activityId"));
            boolean added = r.flag("added");
            long sender = r.l("senderId");
            switch (r.i("oper", 0)) {
                case 1: if (added) a.put("scannedNum", a.i("scannedNum") + 1); break;
                case 2: if (added) a.put("sharedNum", a.i("sharedNum") + 1); break;
                case 3:
                    Set<Long> set = likes.computeIfAbsent(a.l("entityId"), k -> new LinkedHashSet<>());
                    Set<Long> mine = UserActions.opers(sender, a.i("category"));
                    if (added) { set.add(sender); mine.add(a.l("entityId")); } else { set.remove(sender); mine.remove(a.l("entityId")); }
                    break;
                default: throw new Fail(1001, "未知操作");
            }
        });
        m.put("act/FetchLikesOfAct", r -> {
            Rec a = act(r.l("activityId"));
            Set<Long> set = likes.getOrDefault(a.l("entityId"), new LinkedHashSet<>());
            List<String> names = new ArrayList<>();
            for (Long id : set) names.add(nick(id));
            r.obj(new Rec().with("entityId", a.l("entityId")).with("activityId", a.l("entityId"))
                    .with("senderIdList", join(set)).with("senderNameList", join(names)));
        });
        m.put("act/CheckMyLikesOfAct", r -> {
            if (!likes.getOrDefault(r.l("activityId"), new LinkedHashSet<>()).contains(r.uid())) throw new Fail(1001, "未点赞");
        });
        m.put("act/FetchPubActTypes", r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec t : actTypes) list.add(t.pub());
            r.obj(list);
        });
        m.put("act/RemoveActMem", r -> {
            Rec me = member(act(r.l("activityId")).l("entityId"), r.uid());
            if (me == null) throw new Fail(1001, "failed");
            me.put("status", me.i("status") | REMOVED);
            recount(act(r.l("activityId")));
        });
        m.put("act/PublishAct", ActActions::publish);
        m.put("act/StatsActMems", r -> {
            Rec stats = new Rec();
            for (int t = 0; t < 10; t++) stats.put("key" + t, 0);
            int signed = 0, unsigned = 0;
            for (Rec mb : membersOf(act(r.l("activityId")).l("entityId"))) {
                if ((mb.i("status") & REMOVED) != 0) continue;
                stats.put("key" + mb.i("type"), stats.i("key" + mb.i("type")) + 1);
                if ((mb.i("status") & 0x08) != 0) signed++; else unsigned++;
            }
            r.obj(stats.with("signed", signed).with("unsigned", unsigned));
        });
        m.put("act/FetchActMems", r -> r.page(memberJsons(act(r.l("activityId")).l("entityId"))));
        m.put("act/AddActMem", r -> {
            Rec a = act(r.l("activityId"));
            long userId = user(r.uid()).l("userId");
            Rec mb = member(a.l("entityId"), userId);
            int type = r.i("type", 1), count = Math.max(1, r.i("count", 1));
            int others = a.i("numOfAccepted") - (mb != null && mb.i("type") == 1 ? Math.max(1, mb.i("count")) : 0);
            if (type == 1 && a.i("maxCandidatee") > 0 && others + count > a.i("maxCandidatee")) throw new Fail(1007, "报名人数已满");
            if (mb == null) mb = newMember(a, userId, type, 0);
            mb.with("type", type).with("count", count).with("status", r.i("status", 0)).with("desc", r.s("desc", ""))
                    .with("introducedTo", r.s("introducedTo")).with("enrollItems", r.s("enrollItems")).with("_orderNo", r.s("orderNo"));
            if (type == 1) mb.put("acceptedTime", now());
            recount(a);
            r.out.put("detail", String.valueOf(a.i("numOfAccepted")));
            r.obj(memberJson(mb));
        });
        m.put("act/UpdateActMemStatusOrType", r -> {
            Rec a = act(r.l("activityId"));
            Rec mb = member(a.l("entityId"), r.uid());
            if (mb == null) throw new Fail(1001, "failed");
            if ("type".equals(r.s("operType"))) mb.put("type", r.i("type", mb.i("type")));
            else {
                int status = r.i("status", mb.i("status"));
                if ((status & 0x04) != 0 && (mb.i("status") & 0x04) == 0) mb.put("arrivedTime", now());
                if ((status & 0x08) != 0 && (mb.i("status") & 0x08) == 0) mb.put("signedInTime", now());
                mb.put("status", status);
                if (r.s("arrivedCount") != null) mb.put("arrivedCount", r.i("arrivedCount", 0));
                if (r.s("signedInCount") != null) mb.with("signedInCount", r.i("signedInCount", 0)).put("signedInInfo", r.s("signedInInfo"));
            }
            if (r.flag("clearBadge")) mb.put("badgeType", 0);
            recount(a);
            r.obj(memberJson(mb));
        });
        m.put("act/RollupActMems", r -> {
            Rec a = act(r.l("activityId"));
            List<Rec> list = new ArrayList<>();
            for (String kv : r.s("userIds", "").split(",")) {
                String[] p = kv.split("=");
                if (p.length != 2) continue;
                Rec mb = member(a.l("entityId"), Long.parseLong(p[0].trim()));
                if (mb == null) throw new Fail(1001, "failed");
                int n = Integer.parseInt(p[1].trim());
                mb.with("arrivedCount", n).with("status", n > 0 ? mb.i("status") | 0x04 : mb.i("status") & ~0x04);
                if (n > 0 && mb.get("arrivedTime") == null) mb.put("arrivedTime", now());
                list.add(memberJson(mb));
            }
            r.obj(list);
        });
        m.put("file/UploadActFileAction", ActActions::upload);
        m.put("file/RemoveActFileAction", r -> {
            Rec f = file(r.l("actId"), r.uid(), r.s("fileName"));
            if (f == null) throw new Fail(1001, "文件不存在");
            f.put("state", 4);
            blobs.remove("img/" + f.s("filePath") + f.s("fileName"));
        });
        m.put("file/UpdateTagsForActFile", r -> {
            Rec f = file(r.l("actId"), r.uid(), r.s("fileName"));
            if (f == null) throw new Fail(1001, "文件不存在");
            f.put("tags", r.s("tags", ""));
        });
        m.put("file/FetchActFilesOfAct", r -> {
            List<Rec> list = new ArrayList<>();
            int src = r.i("srcType", 0);
            for (Rec f : files.values()) if (f.l("actId") == r.l("actId") && (src <= 0 || f.i("srcType") == src)) list.add(f.pub());
            r.page(list);
        });
        m.put("file/FetchActFilesOfAd", r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec f : adFiles) list.add(f.pub().with("imgUrl", base() + "img/" + f.s("imgUrl") + "/"));
            list.sort(Comparator.comparingInt(f -> f.i("seq")));
            r.obj(list);
        });
    }

    // ------------------------------------------------------------------ activities
    static void fill(Rec a, Req r) {
        for (String k : STR) if (r.s(k) != null) a.put(k, r.s(k));
        for (String k : INT) if (r.s(k) != null) a.put(k, r.i(k, 0));
        for (String k : LONG) if (r.l(k) > 0) a.put(k, r.l(k));
        for (String k : new String[]{"latitude", "longitude"}) if (r.s(k) != null) a.put(k, Double.parseDouble(r.s(k)));
        if (r.s("needEnroll") != null) a.put("needEnroll", r.flag("needEnroll"));
        if (!(a.get("feePay") instanceof String)) a.put("feePay", "");
        a.put("creatorName", nick(a.l("creator")));
        a.put("organizerName", a.l("organizer") > 0 ? nick(a.l("organizer")) : a.s("organizerName"));
    }

    static Rec act(long id) {
        Rec a = acts.get(id);
        if (a == null) throw new Fail(1001, "活动不存在");
        return a;
    }

    static Rec own(Req r, long id) {
        Rec a = act(id);
        if (a.l("creator") != r.uid() && a.l("organizer") != r.uid()) throw new Fail(1001, "无权修改该活动");
        return a;
    }

    static Rec actJson(Rec a) {
        long id = a.l("entityId");
        return a.pub().with("likesNum", likes.getOrDefault(id, new LinkedHashSet<>()).size())
                .with("msgsNum", (int) messages.values().stream().filter(m -> m.l("activityId") == id && m.i("state") != 4).count())
                .with("members", memberJsons(id));
    }

    static boolean involved(Rec a, long userId) {
        Rec mb = member(a.l("entityId"), userId);
        return a.l("creator") == userId || (mb != null && (mb.i("status") & REMOVED) == 0);
    }

    static void actsOfUser(Req r) {
        long uid = user(r.uid()).l("userId");
        int cat = r.i("category", 1);
        Set<Long> followed = new HashSet<>(ids(UserActions.focusJson(uid).s("focusingIdList")));
        List<Rec> list = new ArrayList<>();
        for (Rec a : acts.values()) {
            if ((a.i("status") & 2) != 0) continue;
            int c = a.i("category");
            Rec mb = member(a.l("entityId"), uid);
            boolean mine = a.l("creator") == uid, in = involved(a, uid);
            boolean keep;
            switch (cat) {
                case 10: keep = c == 3 && followed.contains(a.l("creator")) && (a.i("status") & PUBLISHED) != 0; break;
                case 11: keep = c == 3 && !mine && in && mb.i("invited") > 0; break;
                case 12: keep = c == 3 && mine; break;
                case 13: keep = c == 3 && !mine && in; break;
                default: keep = c == cat && in;
            }
            if (keep) list.add(0, actJson(a));
        }
        r.page(list);
    }

    static boolean pubMatch(Rec a, Req r) {
        int status = a.i("status");
        if (a.i("category") != 3 || (status & PUBLISHED) == 0 || (status & 6) != 0) return false;
        String city = r.s("city"), district = r.s("district"), type = r.s("type"), cityName = a.s("cityName");
        if (city != null && (cityName == null || cityName.isEmpty() || !(city.contains(cityName) || cityName.contains(city)))) return false;
        if (district != null && !district.startsWith("全部")) {
            if (district.matches("\\d+")) {
                if (r.s("latitude") != null && r.s("longitude") != null && a.get("latitude") != null && a.get("longitude") != null
                        && distance(Double.parseDouble(r.s("latitude")), Double.parseDouble(r.s("longitude")),
                        ((Number) a.get("latitude")).doubleValue(), ((Number) a.get("longitude")).doubleValue()) > Double.parseDouble(district))
                    return false;
            } else if (!district.equals(a.s("districtName"))) return false;
        }
        if (type != null && !type.startsWith("全部")) {
            String t = a.s("type");
            if (t == null || !(t.contains(type) || isChildType(t, type))) return false;
        }
        return true;
    }

    static boolean isChildType(String child, String parent) {
        for (Rec c : actTypes)
            if (child.contains(c.s("name")) && c.i("level") == 2)
                for (Rec p : actTypes) if (p.l("entityId") == c.l("parentId") && p.s("name").equals(parent)) return true;
        return false;
    }

    static boolean inDay(Rec a, String day) {
        if (day == null) return true;
        String begin = a.s("beginTime"), end = a.s("endTime");
        if (begin == null || begin.length() < 10) return false;
        if (end == null || end.length() < 10) end = begin;
        return begin.substring(0, 10).compareTo(day) <= 0 && day.compareTo(end.substring(0, 10)) <= 0;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static void publish(Req r) {
        Rec a = own(r, r.l("activityId"));
        long id = a.l("entityId");
        int oper = r.i("operType", OPER_NEW), status = r.i("status", 0);
        if (status > 0) a.put("status", status);
        List<Long> memIds = ids(r.s("memIds"));
        if ((oper & OPER_REMOVE) != 0) {
            for (Long u : memIds) { Rec mb = member(id, u); if (mb != null) mb.put("status", mb.i("status") | REMOVED); }
            recount(a);
            return;
        }
        for (Long u : memIds) {
            if (!users.containsKey(u)) continue;
            Rec mb = member(id, u);
            if (mb == null) {
                boolean creator = u == a.l("creator");
                mb = newMember(a, u, creator ? 1 : 4, creator ? 0 : 1);
                if (!creator) {
                    mb.put("badgeType", 1);
                    if (a.i("category") == 3) users.get(u).put("_invited", users.get(u).i("_invited") + 1);
                }
            } else mb.put("status", mb.i("status") & ~REMOVED);
        }
        if ((oper & OPER_NEW) != 0 && a.i("category") == 3)
            for (Rec f : focus)
                if (f.s("_ids").contains("," + a.l("creator") + ",")) {
                    Rec fan = users.get(f.l("userId"));
                    fan.put("_focusing", fan.i("_focusing") + 1);
                }
        recount(a);
        r.obj(memberJsons(id));
    }

    // ------------------------------------------------------------------ members
    static Rec member(long actId, long userId) {
        for (Rec mb : members.values()) if (mb.l("activityId") == actId && mb.l("userId") == userId) return mb;
        return null;
    }

    static List<Rec> membersOf(long actId) {
        List<Rec> list = new ArrayList<>();
        for (Rec mb : members.values()) if (mb.l("activityId") == actId) list.add(mb);
        return list;
    }

    static List<Rec> memberJsons(long actId) {
        List<Rec> list = new ArrayList<>();
        for (Rec mb : membersOf(actId)) list.add(memberJson(mb));
        return list;
    }

    static Rec memberJson(Rec mb) { return mb.pub().with("nickName", nick(mb.l("userId"))); }

    static Rec newMember(Rec a, long userId, int type, int invited) {
        Rec mb = new Rec().with("entityId", nextId()).with("userId", userId).with("activityId", a.l("entityId")).with("desc", "")
                .with("status", 0).with("type", type).with("fromSrc", 0).with("badgeType", 0).with("invited", invited).with("count", 1)
                .with("arrivedCount", 0).with("signedInCount", 0).with("pinYin", "");
        if (type == 1) mb.put("acceptedTime", now());
        members.put(mb.l("entityId"), mb);
        return mb;
    }

    /** numOfAccepted: the people (counts) of the members who joined. */
    static void recount(Rec a) {
        int n = 0;
        for (Rec mb : membersOf(a.l("entityId")))
            if (mb.i("type") == 1 && (mb.i("status") & REMOVED) == 0 && mb.l("userId") != a.l("creator")) n += Math.max(1, mb.i("count"));
        a.put("numOfAccepted", n);
    }

    // ------------------------------------------------------------------ files
    static void upload(Req r) {
        long uid = user(r.uid()).l("userId"), actId = r.l("actId");
        if (r.file == null || r.fileName == null || r.fileName.isEmpty()) throw new Fail(1001, "没有上传文件");
        String name = r.fileName.substring(r.fileName.lastIndexOf('/') + 1), path = "user/" + uid + "/";
        blobs.put("img/" + path + name, r.file);
        Rec f = null;
        for (Rec o : files.values()) if (o.l("actId") == actId && o.l("userId") == uid && o.s("fileName").equals(name)) f = o;
        if (f == null) {
            f = new Rec().with("fileId", nextId());
            files.put(f.l("fileId"), f);
        }
        f.with("actId", actId).with("userId", uid).with("fileName", name).with("filePath", path).with("fileUrl", base() + "img/" + path + name)
                .with("srcType", r.i("srcType", 1)).with("category", r.i("category", 1)).with("state", 1).with("nickName", nick(uid))
                .with("tags", f.get("tags") == null ? "" : f.get("tags")).with("createdTime", now());
        r.obj(f.pub());
    }

    static Rec file(long actId, long userId, String name) {
        for (Rec f : files.values())
            if (f.l("actId") == actId && f.s("fileName").equals(name) && (f.l("userId") == userId || actId > 0 && act(actId).l("creator") == userId))
                return f;
        return null;
    }
}
