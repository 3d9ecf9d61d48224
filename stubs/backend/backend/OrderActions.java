// Stand-in for the app's backend: the order/* actions (orders and tickets, payment results, refunds, ticket checks, accounts).
package backend;

import static backend.Backend.*;

import java.text.SimpleDateFormat;
import java.util.*;

class OrderActions {
    // Order status codes (ActOrderBean.outputStatusInfo).
    static final int TO_PAY = 0, TO_JOIN = 3, REFUNDED = 4, FINISHED = 5, CHECKED = 6, QUIT = 7, CANCELLED = 8,
            REFUNDING = 10, TO_APPROVE = 12;
    // Account book types (WEAAccountBookDataModel.getTypeStr).
    static final int BOOK_PENDING = 1, BOOK_INCOME = 2, BOOK_REFUND = 4, BOOK_WITHDRAW = 5;

    static void register(Map<String, Action> m) {
        m.put("order/AddActOrderAction", OrderActions::addOrder);
        m.put("order/GenPayOrderInfoAction", r -> {
            Rec o = main(r.s("orderNo", ""));
            if (o.i("status") != TO_PAY) throw new Fail(1001, "订单不需要支付");
            int payType = r.i("payType", 0);
            o.put("payWay", payType);
            String nonce = random("0123456789abcdef", 16);
            if (payType == 0) {
                String info = "out_trade_no=" + o.s("orderNo") + "&subject=" + o.s("subject") + "&total_fee="
                        + String.format("%.2f", o.i("totalFee") / 100.0) + "&nonce=" + nonce;
                // The Alipay order string here is signed with a plain MD5 of itself. Alipay's app
                // payment instead expects an RSA signature made with the merchant's private key,
                // so the payment SDK would reject this string.
                r.obj(info + "&sign=" + md5(info));
            } else {
                // The prepayid is built from the order number, and the appid and partnerid are
                // fixed values. With WeChat Pay, the prepayid comes from WeChat's unified-order
                // call, and the ids belong to a registered merchant, so this data cannot open a
                // real WeChat payment.
                Rec w = new Rec().with("appid", "wx-standin").with("partnerid", "standin").with("prepayid", "wx" + o.s("orderNo"))
                        .with("noncestr", nonce).with("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).with("package", "Sign=WXPay");
                // The WeChat parameters are signed with an MD5 of the record's text form. WeChat
                // Pay signs the sorted parameters together with the merchant's API key.
                r.obj(w.with("sign", md5(w.toString())));
            }
        });
        m.put("order/FetchActOrderAction", r -> {
            int sub = r.i("subOrderNo", 100);
            List<Rec> list = new ArrayList<>();
            for (Rec o : rows(r.s("orderNo", ""))) if (sub == 100 || o.i("subOrderNo") == sub) list.add(o.pub());
            r.obj(list);
        });
        m.put("order/VerifyActOrderBackInfoAction", r -> {
            Rec o = main(r.s("orderNo", ""));
            if (o.i("status") != TO_PAY) throw new Fail(1, "订单状态已变更");
            if (!"9000".equals(r.s("status")) && !"0".equals(r.s("status"))) throw new Fail(2, "支付未成功");
            paid(o, r.s("resultInfo"));
        });
        m.put("order/FetchUserOrderStats", r -> {
            int[] n = new int[13];
            for (Rec o : orders.values()) if (o.l("buyerAppId") == r.uid() && o.i("subOrderNo") == 0) n[Math.min(12, o.i("status"))]++;
            r.obj(new Rec().with("toPay", n[TO_PAY]).with("tbJoined", n[TO_JOIN] + n[TO_APPROVE]).with("refunded", n[REFUNDED])
                    .with("finished", n[FINISHED] + n[CHECKED]).with("refunding", n[REFUNDING]));
        });
        m.put("order/FetchRefundingTbApvOrderStats", r -> r.obj(new Rec().with("refunding", refundingFor(r.uid()).size())));
        m.put("order/FetchActOrdersByOper", r -> {
            int oper = r.i("operType", 0);
            long id = r.l("entityId");
            List<Rec> list = new ArrayList<>();
            for (Rec o : orders.values()) {
                long key = oper == 0 ? o.l("buyerAppId") : oper == 1 ? o.l("sellerAppId") : o.l("entityId");
                if (key == id) list.add(0, o.pub());
            }
            r.page(list);
        });
        m.put("order/FetchRefundingOrdersByUser", r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec o : refundingFor(r.uid())) list.add(o.pub());
            r.page(list);
        });
        m.put("order/RefundActOrderTicket", r -> {
            Rec t = ticket(r.s("orderNo", ""), r.s("ticketCode"));
            if (t.l("sellerAppId") != r.uid()) throw new Fail(1, "无权处理该退款");
            if (t.i("status") != REFUNDING) throw new Fail(2, "该电子票没有申请退款");
            setStatus(t, REFUNDED);
            Rec acc = account(t.l("sellerAppId"));
            acc.put("tbConfirmed", acc.i("tbConfirmed") - t.i("totalFee"));
            book(t, t.l("sellerAppId"), BOOK_REFUND, t.i("totalFee")).put("hasRefund", true);
        });
        m.put("order/TransferToAccount", r -> {
            Rec acc = account(r.uid());
            int amount = r.i("amount", 0);
            if (amount < 100) throw new Fail(1, "提现金额不能少于1元");
            if (acc.s("aliAccount") == null && acc.s("wxAccount") == null) throw new Fail(2, "请先绑定提现账户");
            if (amount > acc.i("withDraw")) throw new Fail(3, "可提现余额不足");
            acc.with("withDraw", acc.i("withDraw") - amount).with("withDrawed", acc.i("withDrawed") + amount).put("updatedTime", now());
            books.add(new Rec().with("pid", nextId()).with("userId", r.uid()).with("status", 1).with("type", BOOK_WITHDRAW)
                    .with("hasRefund", false).with("fee", amount).with("subject", "提现").with("desc", "提现到账户")
                    .with("updatedTime", now()).with("actId", 0));
        });
        m.put("order/UpdateActOrderTicket", OrderActions::updateTicket);
        m.put("order/CheckOrderPayPermission", r -> {
            Rec o = main(r.s("orderNo", ""));
            Rec a = acts.get(o.l("entityId"));
            if (o.i("status") != TO_PAY) throw new Fail(1, "订单已失效");
            if (a == null || (a.i("status") & 6) != 0) throw new Fail(2, "活动已取消");
        });
        m.put("order/FetchTicketCheckedStatsOfActByUser", r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec a : acts.values()) {
                if ((a.l("creator") != r.uid() && a.l("organizer") != r.uid()) || r.l("actId") > 0 && a.l("entityId") != r.l("actId")) continue;
                int in = 0, out = 0;
                for (Rec t : orders.values())
                    if (t.l("entityId") == a.l("entityId") && t.i("subOrderNo") > 0) {
                        if (t.i("status") == TO_JOIN) in++;
                        if (t.i("status") == CHECKED) out++;
                    }
                if (in + out > 0)
                    list.add(new Rec().with("actId", a.l("entityId")).with("checkerId", r.uid()).with("tbCheckedIn", in).with("checkedOut", out)
                            .with("creatorId", a.s("creator")).with("subject", a.s("title")).with("beginTime", a.s("beginTime")));
            }
            r.page(list);
        });
        m.put("order/CountAllOrdersTbPaied", r -> {
            int n = 0;
            for (Rec o : orders.values()) if (o.l("entityId") == r.l("actId") && o.i("subOrderNo") == 0 && o.i("status") == TO_PAY) n++;
            r.obj(new Rec().with("toPay", n));
        });
        m.put("order/FetchOrdersTbPaiedByUser", r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec o : orders.values())
                if (o.l("entityId") == r.l("entityId") && o.l("buyerAppId") == r.uid() && o.i("subOrderNo") == 0 && o.i("status") == TO_PAY)
                    list.add(o.pub());
            r.obj(list);
        });
        m.put("order/FetchUserAccountWithStats", r -> r.obj(account(r.uid()).pub()));
        m.put("order/FetchAccountBooksByUser", r -> {
            int oper = r.i("operType", 0);
            List<Rec> list = new ArrayList<>();
            for (Rec b : books) if (b.l("userId") == r.uid() && (oper <= 0 || b.i("type") == oper)) list.add(0, b.pub());
            r.page(list);
        });
        m.put("order/BindUserAccount", r -> {
            Rec acc = account(r.uid());
            if (r.s("account") == null || r.s("realName") == null) throw new Fail(1, "账户和姓名不能为空");
            String prefix = r.i("type", 1) == 2 ? "wx" : "ali";
            acc.with(prefix + "Account", r.s("account")).with(prefix + "AccountRealName", r.s("realName")).put("updatedTime", now());
        });
    }

    static void addOrder(Req r) {
        Rec buyer = user(r.uid()), a = ActActions.act(r.l("entityId"));
        if ((a.i("status") & 6) != 0) throw new Fail(1001, "活动已取消");
        int count = Math.max(1, r.i("count", 1)), price = fee(a.s("feePay"));
        if (a.i("maxCandidatee") > 0 && a.i("numOfAccepted") + count > a.i("maxCandidatee")) throw new Fail(1007, "报名人数已满");
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextId();
        Rec o = new Rec().with("orderId", nextId()).with("entityId", a.l("entityId")).with("orderNo", no)
                .with("subject", r.s("subject", a.s("title"))).with("notes", r.s("notes", "")).with("buyerAppId", buyer.l("userId"))
                .with("sellerAppId", a.l("organizer") > 0 ? a.l("organizer") : a.l("creator")).with("price", price).with("count", count)
                .with("totalFee", price * count).with("receiptAmount", 0).with("buyerPayAmount", 0).with("status", TO_PAY)
                .with("payStatus", 0).with("entityType", r.i("entityType", 1)).with("payWay", 0).with("subOrderNo", 0)
                .with("buyerName", buyer.s("nickName")).with("buyerPhone", buyer.s("mobile")).with("enrollItems", r.s("enrollItems", ""))
                .with("cfgRefund", r.s("cfgRefund", "okbefore")).with("createdTime", now()).with("updatedTime", now());
        orders.put(o.l("orderId"), o);
        if (price == 0) paid(o, null);
        r.obj(o.pub());
    }

    /** Payment done (or free): tickets are issued, and the fee waits for confirmation on the seller's account. */
    static void paid(Rec o, String resultInfo) {
        Rec a = acts.get(o.l("entityId"));
        int status = a != null && (a.i("switchesTag") & 1) != 0 ? TO_APPROVE : TO_JOIN;
        o.with("status", status).with("payStatus", 1).with("receiptAmount", o.i("totalFee")).with("buyerPayAmount", o.i("totalFee"))
                .with("payedTime", now()).with("updatedTime", now());
        if (o.i("totalFee") > 0) o.put("payTransactionId", "T" + o.s("orderNo") + (resultInfo == null ? "" : "-" + md5(resultInfo).substring(0, 8)));
        if (a != null) {
            // The buyer joins with the tickets (or waits for approval); the detail screen reads it back with act/FetchAct.
            int type = status == TO_JOIN ? 1 : 6;
            Rec mb = ActActions.member(a.l("entityId"), o.l("buyerAppId"));
            if (mb == null) mb = ActActions.newMember(a, o.l("buyerAppId"), type, 0);
            mb.with("type", type).with("count", o.i("count")).with("status", 2)
                    .with("enrollItems", o.s("enrollItems")).with("_orderNo", o.s("orderNo"));
            ActActions.recount(a);
        }
        for (int i = 1; i <= o.i("count"); i++) {
            Rec t = new Rec();
            t.putAll(o);
            t.with("orderId", nextId()).with("subOrderNo", i).with("count", 1).with("totalFee", o.i("price"))
                    .with("receiptAmount", o.i("price")).with("buyerPayAmount", o.i("price")).with("ticketCode", ticketCode());
            orders.put(t.l("orderId"), t);
            // The ticket's QR image, where WEAActOrderHelper.getRemoteUrlOfTicketQrcodeImage looks for it.
            blobs.put("img/user/" + t.l("sellerAppId") + "/" + t.l("entityId") + "/" + md5(t.s("ticketCode")) + ".png", qrPng(t.s("ticketCode")));
        }
        if (o.i("totalFee") > 0) {
            Rec acc = account(o.l("sellerAppId"));
            acc.with("tbConfirmed", acc.i("tbConfirmed") + o.i("totalFee")).put("updatedTime", now());
            book(o, o.l("sellerAppId"), BOOK_PENDING, o.i("totalFee"));
        }
    }

    static void updateTicket(Req r) {
        int oper = r.i("operType", 0);
        if (oper == CHECKED) {
            Rec t = null;
            for (Rec o : orders.values()) if (o.i("subOrderNo") > 0 && Objects.equals(o.s("ticketCode"), r.s("ticketCode"))) t = o;
            if (t == null) throw new Fail(1, "无效的电子票");
            Rec a = acts.get(t.l("entityId"));
            if (a == null || (a.l("creator") != r.uid() && a.l("organizer") != r.uid())) throw new Fail(4, "无权验证该电子票");
            if (t.i("status") == CHECKED) throw new Fail(2, "该电子票已验证过");
            if (t.i("status") != TO_JOIN) throw new Fail(3, "该电子票不可用");
            setStatus(t, CHECKED);
            confirm(t);
            return;
        }
        List<Rec> targets = new ArrayList<>();
        if (r.s("ticketCode") != null) targets.add(ticket(r.s("orderNo", ""), r.s("ticketCode")));
        else targets.addAll(rows(r.s("orderNo", "")));
        for (Rec t : targets) {
            if (t.l("buyerAppId") != r.uid() && t.l("sellerAppId") != r.uid()) throw new Fail(4, "无权操作该订单");
            int s = t.i("status");
            if (oper == CANCELLED && s != TO_PAY) throw new Fail(5, "只能取消待付款的订单");
            if (oper == REFUNDING && (s != TO_JOIN || t.i("totalFee") == 0)) throw new Fail(6, "该订单不能申请退款");
            if ((oper == FINISHED || oper == QUIT) && s != TO_JOIN && s != TO_APPROVE && s != CHECKED && s != TO_PAY) throw new Fail(7, "订单状态不允许该操作");
        }
        for (Rec t : targets) {
            if (oper == FINISHED && t.i("subOrderNo") > 0 && t.i("status") == TO_JOIN) confirm(t);
            setStatus(t, oper);
            Rec mb = ActActions.member(t.l("entityId"), t.l("buyerAppId")), a = acts.get(t.l("entityId"));
            if (oper == QUIT && mb != null && a != null) {
                // quitting a free ticket leaves the activity
                mb.put("status", mb.i("status") | ActActions.REMOVED);
                ActActions.recount(a);
            }
        }
    }

    /** A ticket's fee moves from waiting for confirmation to withdrawable. */
    static void confirm(Rec t) {
        if (t.i("totalFee") <= 0) return;
        Rec acc = account(t.l("sellerAppId"));
        acc.with("tbConfirmed", acc.i("tbConfirmed") - t.i("totalFee")).with("withDraw", acc.i("withDraw") + t.i("totalFee")).put("updatedTime", now());
        book(t, t.l("sellerAppId"), BOOK_INCOME, t.i("totalFee"));
    }

    /** Sets a row's status; the main order follows when all its tickets share one status. */
    static void setStatus(Rec t, int status) {
        t.with("status", status).put("updatedTime", now());
        if (t.i("subOrderNo") == 0) return;
        Set<Integer> states = new HashSet<>();
        Rec main = null;
        for (Rec o : rows(t.s("orderNo"))) if (o.i("subOrderNo") == 0) main = o; else states.add(o.i("status"));
        if (main != null && states.size() == 1) main.with("status", status).put("updatedTime", now());
    }

    static Rec book(Rec o, long userId, int type, int fee) {
        Rec b = new Rec().with("pid", nextId()).with("userId", userId).with("status", 1).with("type", type).with("hasRefund", false)
                .with("fee", fee).with("subject", o.s("subject")).with("orderNo", o.s("orderNo")).with("ticketCode", o.s("ticketCode"))
                .with("desc", o.s("buyerName")).with("updatedTime", now()).with("actId", o.l("entityId"));
        books.add(b);
        return b;
    }

    static List<Rec> rows(String orderNo) {
        List<Rec> list = new ArrayList<>();
        for (Rec o : orders.values()) if (orderNo.equals(o.s("orderNo"))) list.add(o);
        if (list.isEmpty()) throw new Fail(1, "订单不存在");
        list.sort(Comparator.comparingInt(o -> o.i("subOrderNo")));
        return list;
    }

    static Rec main(String orderNo) { return rows(orderNo).get(0); }

    static Rec ticket(String orderNo, String code) {
        for (Rec o : orders.values())
            if (o.i("subOrderNo") > 0 && Objects.equals(code, o.s("ticketCode")) && (orderNo.isEmpty() || orderNo.equals(o.s("orderNo")))) return o;
        throw new Fail(1, "无效的电子票");
    }

    static List<Rec> refundingFor(long seller) {
        List<Rec> list = new ArrayList<>();
        for (Rec o : orders.values()) if (o.l("sellerAppId") == seller && o.i("subOrderNo") > 0 && o.i("status") == REFUNDING) list.add(o);
        return list;
    }

    static Rec account(long userId) {
        user(userId);
        return accounts.computeIfAbsent(userId, k -> new Rec().with("userId", k).with("status", 1).with("withDraw", 0).with("tbConfirmed", 0)
                .with("withDrawed", 0).with("temp1", "").with("updatedTime", now()));
    }

    /** A fee in fen from the activity's feePay (yuan); anything that isn't a number is free. */
    static int fee(String feePay) {
        try {
            return feePay == null ? 0 : (int) Math.round(Double.parseDouble(feePay.trim()) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String ticketCode() {
        while (true) {
            String c = random("0123456789", 12);
            boolean used = false;
            for (Rec o : orders.values()) used |= c.equals(o.s("ticketCode"));
            if (!used && c.charAt(0) != '0') return c;
        }
    }
}
