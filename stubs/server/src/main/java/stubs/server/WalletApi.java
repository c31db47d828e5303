/*
 * Part of the shop server stand-in: pay password, bills, bank cards, withdraw.
 */
package stubs.server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import okhttp3.mockwebserver.MockResponse;
import stubs.server.ShopServer.Call;
import stubs.server.ShopServer.User;

public class WalletApi {
    /** A bound bank card, as the app's BankCardListResponse.Bank reads it. */
    public static class Card {
        public long id;
        public String realName;
        public String bankCardNo;
    }

    /** A change of balance: scoreType "1" money in, "2" money out. */
    public static class Bill {
        public String scoreType;
        public String value;
        public String remark;
        public String createTime;
    }

    /** By user id; bills newest first. */
    private final Map<Long, List<Bill>> bills = new HashMap<>();
    private final Map<Long, List<Card>> cards = new HashMap<>();
    private final ShopServer server;

    WalletApi(ShopServer server) {
        this.server = server;
        server.route("checkPayPassword", c -> {
            Map<String, Object> data = new HashMap<>();
            data.put("isPassword", c.user.payPassword != null);
            return server.ok(data);
        });
        server.publicRoute("changePayPassword", this::changePayPassword);
        server.route("reSetPwd", this::reSetPwd);
        server.route("getWalletDetail", c -> server.page(c, bills(c.user)));
        server.route("getBankCardList", c -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", cards(c.user));
            data.put("isEnd", true);
            return server.ok(data);
        });
        server.route("addBankCard", this::addBankCard);
        server.route("deleteBankCard", this::deleteBankCard);
        server.route("applyWithdraw", this::applyWithdraw);
    }

    public synchronized List<Bill> bills(User user) {
        return bills.computeIfAbsent(user.id, k -> new ArrayList<>());
    }

    public synchronized List<Card> cards(User user) {
        return cards.computeIfAbsent(user.id, k -> new ArrayList<>());
    }

    /** Changes the balance by value (negative: out) and records the bill. */
    public synchronized void bill(User user, BigDecimal value, String remark) {
        user.balance = user.balance.add(value);
        Bill bill = new Bill();
        bill.scoreType = value.signum() < 0 ? "2" : "1";
        bill.value = value.abs().setScale(2).toPlainString();
        bill.remark = remark;
        bill.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        bills(user).add(0, bill);
    }

    private MockResponse invalid(String message) {
        return server.fail(ShopServer.PARAM_INVALID, message);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** null when the pay password is set and matches, else the refusal. */
    private MockResponse checkPassword(User user, String password) {
        if (user.payPassword == null) return invalid("请先设置支付密码");
        return user.payPassword.equals(password) ? null : invalid("支付密码错误");
    }

    private MockResponse changePayPassword(Call c) {
        User user = null;
        for (User u : server.users.values()) if (String.valueOf(u.id).equals(c.get("userId"))) user = u;
        if (user == null) return invalid("用户不存在");
        if (user.payPassword != null && !user.payPassword.equals(c.get("OldPayPassword"))) return invalid("原支付密码错误");
        String password = c.get("PayPassword");
        if (password == null || password.length() < 6) return invalid("输入密码不能小于6位");
        user.payPassword = password;
        return server.ok(null);
    }

    private MockResponse reSetPwd(Call c) {
        String password = c.get("NewPwd");
        if (password == null || password.length() < 6) return invalid("输入密码不能小于6位");
        if (server.account.useCode(c.get("VerificationCode"), "2") == null) return invalid("验证码错误");
        c.user.payPassword = password;
        return server.ok(null);
    }

    private MockResponse addBankCard(Call c) {
        MockResponse refused = checkPassword(c.user, c.get("PayPwd"));
        if (refused != null) return refused;
        for (String field : new String[]{"RealName", "NumberId", "BankCardNo", "Phone"}) {
            if (blank(c.get(field))) return invalid("缺少" + field);
        }
        Card card = new Card();
        card.id = server.newId();
        card.realName = c.get("RealName");
        card.bankCardNo = c.get("BankCardNo");
        cards(c.user).add(card);
        return server.ok(null);
    }

    private Card card(User user, String id) {
        for (Card card : cards(user)) if (String.valueOf(card.id).equals(id)) return card;
        return null;
    }

    private MockResponse deleteBankCard(Call c) {
        MockResponse refused = checkPassword(c.user, c.get("PayPwd"));
        if (refused != null) return refused;
        Card card = card(c.user, c.get("Id"));
        if (card == null) return invalid("银行卡不存在");
        cards(c.user).remove(card);
        return server.ok(null);
    }

    private MockResponse applyWithdraw(Call c) {
        MockResponse refused = checkPassword(c.user, c.get("payPwd"));
        if (refused != null) return refused;
        if (card(c.user, c.get("bankCardId")) == null) return invalid("银行卡不存在");
        BigDecimal money;
        try {
            money = new BigDecimal(c.get("money")).setScale(2);
        } catch (RuntimeException e) {
            return invalid("提现金额有误");
        }
        if (money.signum() <= 0) return invalid("提现金额有误");
        if (money.compareTo(c.user.balance) > 0) return invalid("余额不足");
        bill(c.user, money.negate(), "提现");
        return server.ok(null);
    }
}
