// Stand-in for the app's backend: the user/* actions and file/RegisterDeviceToken.
package backend;

import static backend.Backend.*;

import java.util.*;

class UserActions {

    static void register(Map<String, Action> m) {
        m.put("user/RegisterAction", UserActions::register);
        // WeChat login always fails here with code 1006, whatever the request holds.
        m.put("user/FetchWxUserInfoAction", r -> { throw new Fail(1006, "微信登录不可用"); });
        m.put("user/LoginAction", UserActions::login);
        m.put("user/OpenWithVersion", r -> user(r.uid()).with("_version", r.s("version")).with("_deviceInfo", r.s("deviceInfo")));
        m.put("user/ApplyForCheckCode", UserActions::applyCheckCode);
        m.put("user/VerifyCheckCode", r -> {
            String code = checkCodes.get(r.s("mobile", ""));
            if (code == null || !code.equals(r.s("checkCode"))) throw new Fail(1003, "验证码错误");
        });
        m.put("user/LoginOutAction", r -> {
            sessions.values().removeIf(u -> u == r.uid());
            sessionUuids.keySet().retainAll(sessions.keySet());
        });
        m.put("user/ModifyUser", UserActions::modifyUser);
        m.put("user/ResetUserPwd", r -> {
            String pwd = r.s("pwd");
            if (pwd == null) throw new Fail(1001, "密码不能为空");
            find(r.s("userId", "")).put("_password", pwd);
        });
        m.put("user/BindMobile", UserActions::bindMobile);
        m.put("user/FetchUser", r -> r.obj(userJson(find(r.s("userId", "")))));
        m.put("user/AddFrds", UserActions::addFriend);
        m.put("user/ModifyFrdStatus", r -> friend(r.uid(), r.l("friendId")).put("state", r.i("status", 1)));
        m.put("user/ModifyFrdRemarkName", r -> friend(r.uid(), r.l("friendId")).put("remarkName", r.s("remarkName", "")));
        m.put("user/AcceptFrd", UserActions::acceptFriend);
        m.put("user/FetchFrdsOfUser", r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec f : friends) if (f.l("userId") == r.uid()) list.add(friendJson(f));
            r.page(list);
        });
        m.put("user/fetchFrdsGrpOfUser", r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec g : groups.values()) if (g.l("userId") == r.uid()) list.add(g.pub());
            r.page(list);
        });
        m.put("user/AddFrdsGrp", r -> {
            Rec g = new Rec().with("groupId", nextId()).with("userId", user(r.uid()).l("userId")).with("friendList", ids(r.s("friends")))
                    .with("name", r.s("groupName", "")).with("desc", r.s("desc", "")).with("createdTime", now()).with("updatedTime", now());
            groups.put(g.l("groupId"), g);
            r.obj(g.pub());
        });
        m.put("user/RenameFrdsGrp", r -> group(r).with("name", r.s("groupName", "")).put("updatedTime", now()));
        m.put("user/RmFrdsGrp", r -> groups.remove(group(r).l("groupId")));
        m.put("user/AddFrdsToGrp", r -> {
            Rec g = group(r);
            @SuppressWarnings("unchecked") List<Long> list = (List<Long>) g.get("friendList");
            for (Long id : ids(r.s("friends"))) if (!list.contains(id)) list.add(id);
            g.put("updatedTime", now());
        });
        m.put("user/RmFrdsOfGrp", r -> {
            Rec g = group(r);
            ((List<?>) g.get("friendList")).removeAll(ids(r.s("friends")));
            g.put("updatedTime", now());
        });
        m.put("user/FetchUserFocus", r -> r.obj(focusJson(r.uid())));
        m.put("user/AddUserFocusing", r -> {
            Rec f = focus(r.uid());
            for (Long id : ids(r.s("focusingIdList"))) {
                user(id);
                if (id != r.uid() && !f.s("_ids").contains("," + id + ",")) f.put("_ids", f.s("_ids") + id + ",");
            }
            r.obj(f.s("entityId"));
        });
        m.put("user/RemoveUserFocusing", r -> {
            Rec f = focus(r.uid());
            for (Long id : ids(r.s("focusingIdList"))) f.put("_ids", f.s("_ids").replace("," + id + ",", ","));
        });
        m.put("user/FetchUserFansJoinedStats", r -> {
            Rec stats = new Rec();
            for (Long fan : ids(focusJson(r.uid()).s("focusedIdList"))) {
                int n = 0;
                for (Rec a : acts.values())
                    if (a.l("creator") == r.uid() && ActActions.member(a.l("entityId"), fan) != null) n++;
                stats.put(String.valueOf(fan), n);
            }
            r.obj(stats);
        });
        m.put("user/matchWZDsOfPhones", r -> {
            List<Rec> list = new ArrayList<>();
            for (String phone : r.s("mps", "").split("[,;\\s]+")) {
                String digits = phone.replaceAll("[^0-9]", "").replaceFirst("^86(1\\d{10})$", "$1");
                for (Rec u : users.values())
                    if (!digits.isEmpty() && digits.equals(u.s("mobile")) && u.l("userId") != r.uid())
                        list.add(new Rec().with("phone", phone).with("wzd", u.s("userId")).with("nickName", u.s("nickName")));
            }
            r.obj(list);
        });
        m.put("user/notifyWZDContacts", r -> {
            // Each notification is only logged, so no contact receives anything.
            for (Long id : ids(r.s("wzdIdList"))) log("notify " + id + " that " + r.uid() + " joined");
        });
        m.put("file/RegisterDeviceToken", r -> {
            Rec u = users.get(r.l("appUserId"));
            if (u != null) u.put("_deviceToken", r.s("newToken"));
        });
        m.put("user/CreateChatGroup", r -> chatGroups.put(r.s("groupId", ""), new Rec().with("name", r.s("groupName"))
                .with("members", new ArrayList<>(ids(r.s("memIds"))))));
        m.put("user/JoinChatGroup", r -> {
            Rec g = chatGroups.computeIfAbsent(r.s("groupId", ""), k -> new Rec().with("name", r.s("groupName")).with("members", new ArrayList<Long>()));
            @SuppressWarnings("unchecked") List<Long> list = (List<Long>) g.get("members");
            if (!list.contains(r.uid())) list.add(r.uid());
        });
        m.put("user/fetchTagsOfUser", r -> {
            Rec u = user(r.uid());
            r.obj(new Rec().with("invited", String.valueOf(u.i("_invited"))).with("focusing", String.valueOf(u.i("_focusing"))));
        });
        m.put("user/cleanTagsOfUser", r -> {
            Rec u = user(r.uid());
            int c = r.i("category", 0);
            if (c != 11) u.put("_focusing", 0);
            if (c != 10) u.put("_invited", 0);
        });
        m.put("user/FetchMyChannelsOfUser", r -> { String c = user(r.uid()).s("myChannels"); if (c != null) r.obj(c); });
        m.put("user/FetchActOperListOfUser", r -> r.obj(new Rec().with("actLikesList", join(opers(r.uid(), r.i("category", 0))))));
        m.put("user/UpdateUserActOperList", r -> {
            LinkedHashSet<Long> set = opers(r.uid(), r.i("category", 0));
            set.clear();
            set.addAll(ids(r.s("operList")));
        });
        m.put("user/fetchAppVersion", r -> {
            Rec v = appVersion.pub();
            if (v.s("downloadUrl").startsWith("/")) v.put("downloadUrl", "http://127.0.0.1:" + port + v.s("downloadUrl"));
            r.obj(v);
        });
        m.put("user/fetchRCTokenOfUser", r -> r.obj(user(r.uid()).s("_token")));
        m.put("user/refreshConfirm", r -> user(r.uid()).put("_confirmed_" + r.s("operList"), r.s("params", "")));
    }

    static void register(Req r) {
        String mobile = r.s("mobile"), pwd = r.s("password");
        if (mobile == null || pwd == null) throw new Fail(1001, "手机号和密码不能为空");
        for (Rec u : users.values()) if (mobile.equals(u.s("mobile"))) throw new Fail(1005, "该手机号码已注册");
        long id = nextId();
        Rec u = new Rec().with("userId", id).with("nickName", r.s("nickName", mobile)).with("headPicName", null).with("headPicVer", 0)
                .with("description", "").with("signInfo", "").with("myChannels", null).with("mobile", mobile).with("gender", 3)
                .with("address", "").with("actsDeleted", "").with("ftsDeleted", "").with("versionDeleted", "0").with("createDate", now())
                .with("_password", pwd).with("_token", "rc-" + random("0123456789abcdef", 24));
        users.put(id, u);
        uuids.add(r.s("weaUUID"));
        r.obj(userJson(u));
    }

    static void login(Req r) {
        Rec u = find(r.s("userId", ""));
        if ("1".equals(r.s("fromSrc"))) throw new Fail(1006, "微信登录不可用");
        if (!u.s("_password").equals(r.s("password"))) throw new Fail(1002, "用户名或密码错误");
        String uuid = r.s("weaUUID");
        uuids.add(uuid);
        String session = random("0123456789abcdefghijklmnopqrstuvwxyz", 24);
        sessions.put(session, u.l("userId"));
        sessionUuids.put(session, uuid);
        u.put("_deviceToken", r.s("deviceToken"));
        r.out.put("sessionId", session);
        r.obj(userJson(u).with("weaUUID", uuid).with("token", u.s("_token")));
    }

    static void applyCheckCode(Req r) {
        String mobile = r.s("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail(1001, "手机号码无效");
        if (r.flag("forNew") || !checkCodes.containsKey(mobile)) checkCodes.put(mobile, random("0123456789", 6));
        // The check code is written to the log and kept in memory instead of being sent to the
        // phone. A client can only learn it from the log.
        log("check code for " + mobile + ": " + checkCodes.get(mobile));
    }

    static void modifyUser(Req r) {
        Rec u = user(r.uid());
        String[][] keys = {{"nickName", "nickName"}, {"location", "_location"}, {"locationAddress", "_locationAddress"},
                {"actsDeleted", "actsDeleted"}, {"ftsDeleted", "ftsDeleted"}, {"versionDeleted", "versionDeleted"},
                {"gender", "gender"}, {"desc", "description"}, {"address", "address"}, {"signInfo", "signInfo"},
                {"privacyVal", "_privacyVal"}, {"myChannels", "myChannels"}};
        for (String[] k : keys) if (r.p.containsKey(k[0])) u.put(k[1], r.p.get(k[0]));
        if (r.p.containsKey("gender")) u.put("gender", r.i("gender", 3));
        if (r.p.containsKey("myLogo") && !Objects.equals(r.p.get("myLogo"), u.s("headPicName")))
            u.with("headPicName", r.p.get("myLogo")).put("headPicVer", u.i("headPicVer") + 1);
    }

    static void bindMobile(Req r) {
        Rec u = user(r.uid());
        String mobile = r.s("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail(1001, "手机号码无效");
        for (Rec o : users.values())
            if (o != u && mobile.equals(o.s("mobile"))) {
                if (!r.flag("bmerge")) throw new Fail(1005, "该手机号码已被其他账号绑定");
                o.put("mobile", null);
            }
        u.put("mobile", mobile);
    }

    /** A user by id, or by mobile when the value is a mobile number. */
    static Rec find(String idOrMobile) {
        for (Rec u : users.values()) if (idOrMobile.equals(u.s("mobile"))) return u;
        try {
            return user(Long.parseLong(idOrMobile));
        } catch (NumberFormatException e) {
            throw new Fail(1004, "用户不存在");
        }
    }

    static Rec userJson(Rec u) { return u.pub(); }

    static void addFriend(Req r) {
        long me = user(r.uid()).l("userId"), other = user(r.l("friendId")).l("userId");
        if (me == other) throw new Fail(1001, "不能添加自己为好友");
        Rec mine = findFriend(me, other), theirs = findFriend(other, me);
        if (mine != null && mine.i("state") == 1) return;
        if (mine != null && mine.i("state") == 3 && theirs != null) { // they asked first: this makes friends
            for (Rec f : new Rec[]{mine, theirs}) f.with("state", 1).put("acceptedDate", now());
            return;
        }
        int state = r.i("status", 2);
        if (mine == null) friends.add(mine = new Rec().with("pid", nextId()).with("userId", me).with("friendId", other)
                .with("remarkName", "").with("invitationDate", now()));
        mine.with("state", state).with("desc", r.s("desc", ""));
        if (state == 2) {
            if (theirs == null) friends.add(theirs = new Rec().with("pid", nextId()).with("userId", other).with("friendId", me)
                    .with("remarkName", "").with("invitationDate", now()));
            if (theirs.i("state") != 1) theirs.with("state", 3).with("desc", r.s("desc", ""));
        }
    }

    static void acceptFriend(Req r) {
        long me = r.uid(), other = r.l("friendId");
        Rec theirs = findFriend(other, me);
        if (theirs == null) throw new Fail(1001, "没有该好友请求");
        Rec mine = findFriend(me, other);
        if (mine == null) friends.add(mine = new Rec().with("pid", nextId()).with("userId", me).with("friendId", other)
                .with("remarkName", "").with("desc", "").with("invitationDate", theirs.s("invitationDate")));
        for (Rec f : new Rec[]{mine, theirs}) f.with("state", 1).put("acceptedDate", now());
    }

    static Rec findFriend(long userId, long friendId) {
        for (Rec f : friends) if (f.l("userId") == userId && f.l("friendId") == friendId) return f;
        return null;
    }

    static Rec friend(long userId, long friendId) {
        Rec f = findFriend(userId, friendId);
        if (f == null) throw new Fail(1001, "好友不存在");
        return f;
    }

    static Rec friendJson(Rec f) {
        Rec u = users.get(f.l("friendId"));
        return f.pub().with("nickName", nick(f.l("friendId"))).with("friendHeadPicVer", u == null ? 0 : u.i("headPicVer"));
    }

    static Rec group(Req r) {
        Rec g = groups.get(r.l("groupId"));
        if (g == null || g.l("userId") != r.uid()) throw new Fail(1001, "群组不存在");
        return g;
    }

    static Rec focus(long userId) {
        user(userId);
        for (Rec f : focus) if (f.l("userId") == userId) return f;
        Rec f = new Rec().with("entityId", nextId()).with("userId", userId).with("type", 1).with("_ids", ",");
        focus.add(f);
        return f;
    }

    static Rec focusJson(long userId) {
        Rec f = focus(userId);
        List<Long> fans = new ArrayList<>();
        for (Rec o : focus) if (o.s("_ids").contains("," + userId + ",")) fans.add(o.l("userId"));
        return f.pub().with("focusingIdList", join(ids(f.s("_ids")))).with("focusedIdList", join(fans));
    }

    static LinkedHashSet<Long> opers(long userId, int category) {
        return userOpers.computeIfAbsent(userId + ":" + category, k -> new LinkedHashSet<>());
    }
}
