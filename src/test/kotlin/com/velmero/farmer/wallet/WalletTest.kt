/*
 * Tests the wallet screens under Robolectric against the server stubs in stubs.server. Each test
 * logs in a merchant with a chosen balance and pay password, and may seed cards or bills straight
 * into server.wallet. It then starts one screen and types into and taps its views through the
 * small Activity helpers. Finally it checks the last message, the started activity or the shown
 * text, together with the user's server state. The pay password dialog is always reached through
 * payWith, which first applies pending fragment transactions.
 */
package com.velmero.farmer.wallet

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velmero.farmer.AppTest
import com.velmero.farmer.R
import com.velmero.farmer.views.activities.person.wallet.WalletActivity
import com.velmero.farmer.views.activities.person.wallet.detail.WalletDetailActivity
import com.velmero.farmer.views.activities.person.wallet.password.PayPasswordActivity
import com.velmero.farmer.views.activities.person.wallet.password.find.FindPasswordActivity
import com.velmero.farmer.views.activities.person.wallet.withdraw.WithdrawActivity
import com.velmero.farmer.views.activities.person.wallet.withdraw.bank.BindBankActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.ShopServer
import stubs.server.WalletApi
import java.math.BigDecimal

class WalletTest : AppTest() {
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both give false.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Screens that ignore a second tap within a second: waits as a person does. */
    private fun Activity.tapLater(id: Int) {
        // 1001 ms puts the gap strictly past one second, whether the screen's check includes the
        // 1000 ms edge or not.
        Thread.sleep(1001)
        tap(id)
    }

    /** Taps the button and waits for the message it leads to. */
    private fun says(a: Activity, button: Int, message: String, later: Boolean = false) {
        if (later) a.tapLater(button) else a.tap(button)
        waitUntil(message) { lastMessage() == message }
    }

    /**
     * Sets balance and pay password on the server-side user, so the screen reads them back through
     * its requests. A null pwd leaves the user with no pay password.
     */
    private fun merchant(phone: String, balance: String, pwd: String? = "123456") = loginAs(phone).apply {
        this.balance = BigDecimal(balance)
        payPassword = pwd
    }

    /**
     * Puts the card straight into the server's list for user, bypassing the bind screen;
     * server.newId() gives it its id.
     */
    private fun bindCard(user: ShopServer.User, no: String) = server.wallet.cards(user).add(WalletApi.Card().apply {
        id = server.newId()
        realName = "林小禾"
        bankCardNo = no
    })

    /** The pay password dialog: types the password and confirms. */
    private fun payWith(a: FragmentActivity, pwd: String) {
        // The tap that shows the dialog may only queue its fragment transaction. Until that
        // transaction is applied, findFragmentByTag gives null and the cast below throws.
        a.supportFragmentManager.executePendingTransactions()
        val dialog = (a.supportFragmentManager.findFragmentByTag("pay_pwd") as DialogFragment).view!!
        dialog.findViewById<EditText>(R.id.dialog_edit_1).setText(pwd)
        dialog.findViewById<View>(R.id.btn_positive).performClick()
    }

    @Test
    fun walletShowsBalanceAndPasswordStateAndOpensBills() {
        // With no pay password, the row must offer 设置支付密码 rather than 修改支付密码.
        val user = merchant("13800000431", "88.50", null)
        val c = start(WalletActivity::class.java)
        val a = c.get()
        waitUntil("password row") { a.shown(R.id.wallet_password_layout) }
        assertEquals("设置支付密码", a.text(R.id.wallet_password_txt))
        waitUntil("balance") { a.text(R.id.wallet_money) == "88.50" }
        user.balance = BigDecimal("66")
        // The balance is asked for again on resume and shown with two decimals, so the server's 66
        // appears as 66.00.
        c.pause().resume()
        waitUntil("balance asked again") { a.text(R.id.wallet_money) == "66.00" }
        a.tap(R.id.right_txt)
        assertEquals(WalletDetailActivity::class.java, nextStarted(a))
        a.tap(R.id.wallet_password_layout)
        val open = shadowOf(a).nextStartedActivity
        assertEquals(PayPasswordActivity::class.java.name, open.component.className)
        // The default passed is true, so a missing extra fails here just like "change mode" would:
        // the row must open the set mode explicitly.
        assertFalse(open.getBooleanExtra("type", true))

        user.payPassword = "123456"
        // A new screen after the password exists must switch the row to the change wording.
        val b = start(WalletActivity::class.java).get()
        waitUntil("change offered") { b.text(R.id.wallet_password_txt) == "修改支付密码" }
    }

    @Test
    fun payPasswordSetThenChangedOnlyWithTheOldOne() {
        val user = merchant("13800000432", "0", null)
        val set = start(PayPasswordActivity::class.java).get()
        // Without the "type" extra the screen is in set mode, so the old-password row stays
        // hidden.
        assertFalse(set.shown(R.id.pay_pwd_old_layout))
        set.type(R.id.pay_pwd_new_edit, "12345")
        set.type(R.id.pay_pwd_new_edit_second, "12345")
        // The length check comes before the match check: "12345" twice is refused for being under
        // six digits.
        says(set, R.id.pay_pwd_btn, "输入密码不能小于6位", true)
        set.type(R.id.pay_pwd_new_edit, "123456")
        set.type(R.id.pay_pwd_new_edit_second, "123465")
        says(set, R.id.pay_pwd_btn, "两次密码输入不一致，请重新输入", true)
        set.type(R.id.pay_pwd_new_edit_second, "123456")
        says(set, R.id.pay_pwd_btn, "设置密码成功", true)
        assertEquals("123456", user.payPassword)
        assertEquals(Activity.RESULT_OK, shadowOf(set).resultCode)
        assertTrue(set.isFinishing)

        // "type" true selects change mode, which shows and requires the old password.
        val change = start(PayPasswordActivity::class.java, Bundle().apply { putBoolean("type", true) }).get()
        assertTrue(change.shown(R.id.pay_pwd_old_layout))
        change.type(R.id.pay_pwd_new_edit, "654321")
        change.type(R.id.pay_pwd_new_edit_second, "654321")
        // The old password is checked only once the new pair is valid; empty gives 请输入旧密码.
        says(change, R.id.pay_pwd_btn, "请输入旧密码", true)
        change.type(R.id.pay_pwd_old_edit, "111111")
        says(change, R.id.pay_pwd_btn, "原支付密码错误", true)
        // A wrong old password must leave the stored one untouched.
        assertEquals("123456", user.payPassword)
        change.type(R.id.pay_pwd_old_edit, "123456")
        says(change, R.id.pay_pwd_btn, "设置密码成功", true)
        assertEquals("654321", user.payPassword)
    }

    @Test
    fun findPasswordResetsItWithTheSmsCode() {
        val user = merchant("13800000433", "0", "123456")
        val a = start(FindPasswordActivity::class.java).get()
        assertEquals("13800000433", a.text(R.id.find_pwd_phone))
        // Remembering the inbox size makes the wait below count exactly one new SMS.
        val sent = server.inbox.size
        a.tapLater(R.id.find_pwd_send_btn)
        waitUntil("code sent") { server.inbox.size == sent + 1 }
        assertEquals("2", server.inbox.last().type)
        // After sending, the button text becomes a countdown such as "59s".
        waitUntil("countdown") { a.text(R.id.find_pwd_send_btn).matches(Regex("\\d+s")) }
        a.type(R.id.find_pwd_new_edit, "246810")
        a.type(R.id.find_pwd_confirm_edit, "246810")
        says(a, R.id.find_pwd_btn, "请输入验证码", true)
        // Picks a code sure to differ from the sent one: "000000", or "000001" if "000000" happens
        // to be the code.
        a.type(R.id.find_pwd_code_edit, "000000".takeIf { it != server.inbox.last().code } ?: "000001")
        says(a, R.id.find_pwd_btn, "验证码错误", true)
        a.type(R.id.find_pwd_code_edit, server.inbox.last().code)
        says(a, R.id.find_pwd_btn, "支付密码已重置", true)
        assertEquals("246810", user.payPassword)
        assertTrue(a.isFinishing)
    }

    @Test
    fun withdrawLowersTheBalanceAndRecordsABillThenTheCardIsDeleted() {
        val user = merchant("13800000434", "100")
        bindCard(user, "6222000011112222")
        val a = start(WithdrawActivity::class.java).get()
        waitUntil("card shown") { a.shown(R.id.withdraw_card_layout) }
        assertEquals(listOf("林小禾", "6222000011112222", "删除"), texts(a.findViewById(R.id.withdraw_card_layout)))
        // 500 exceeds the balance of 100, and the refusal comes only after the password in the
        // dialog.
        a.type(R.id.withdraw_money_edit, "500")
        a.tap(R.id.withdraw_btn)
        payWith(a, "123456")
        waitUntil("too much refused") { lastMessage() == "余额不足" }
        a.type(R.id.withdraw_money_edit, "30")
        a.tap(R.id.withdraw_btn)
        payWith(a, "111111")
        waitUntil("wrong password refused") { lastMessage() == "支付密码错误" }
        // compareTo is used because BigDecimal.equals also compares scale, so 100 and 100.00 would
        // differ.
        assertEquals(0, BigDecimal("100").compareTo(user.balance))
        // The edit still holds 30, so this tap retries the same amount with the right password.
        a.tap(R.id.withdraw_btn)
        payWith(a, "123456")
        waitUntil("withdrawn") { lastMessage() == "提现申请已提交" }
        // 100 − 30 leaves 70, and exactly one bill records the 30.00 withdrawal.
        assertEquals(0, BigDecimal("70").compareTo(user.balance))
        val bill = server.wallet.bills(user).single()
        assertEquals(listOf("2", "30.00", "提现"), listOf(bill.scoreType, bill.value, bill.remark))

        // Deleting the card asks for the pay password through the same "pay_pwd" dialog.
        a.tap(R.id.withdraw_card_delete)
        a.supportFragmentManager.executePendingTransactions()
        (a.supportFragmentManager.findFragmentByTag("pay_pwd") as DialogFragment).view!!.findViewById<View>(R.id.dialog_forget_pwd).performClick()
        assertEquals(FindPasswordActivity::class.java, nextStarted(a))
        // The dialog is looked up again after the forget link, so that link must start
        // FindPasswordActivity without dismissing it.
        payWith(a, "123456")
        waitUntil("bind entry back") { a.shown(R.id.withdraw_bind_txt) && !a.shown(R.id.withdraw_card_layout) }
        assertTrue(server.wallet.cards(user).isEmpty())
    }

    @Test
    fun withoutCardOrPasswordWithdrawLeadsToBindingOrSetting() {
        merchant("13800000435", "100")
        val a = start(WithdrawActivity::class.java).get()
        waitUntil("bind entry") { a.shown(R.id.withdraw_bind_txt) }
        assertFalse(a.shown(R.id.withdraw_card_layout))
        a.type(R.id.withdraw_money_edit, "10")
        // With no card bound, withdraw stops at this message before any pay password dialog.
        says(a, R.id.withdraw_btn, "请先绑定银行卡")
        a.tap(R.id.withdraw_bind_txt)
        assertEquals(BindBankActivity::class.java, nextStarted(a))

        // A second merchant with a card but no pay password: withdraw sends them to set one
        // instead of opening the dialog.
        bindCard(merchant("13800000436", "100", null), "6222000033334444")
        val b = start(WithdrawActivity::class.java).get()
        waitUntil("card shown") { b.shown(R.id.withdraw_card_layout) }
        b.type(R.id.withdraw_money_edit, "10")
        b.tap(R.id.withdraw_btn)
        assertEquals(PayPasswordActivity::class.java, nextStarted(b))
    }

    @Test
    fun bindCardChecksFieldsInOrderThenBinds() {
        val user = merchant("13800000437", "0")
        val a = start(BindBankActivity::class.java).get()
        // The fields are checked in a fixed order: name, ID number, card number, phone, then
        // password. Each message appears only once every earlier field is filled.
        says(a, R.id.bind_btn, "请输入正确的姓名")
        a.type(R.id.bind_name_edit, "林小禾")
        says(a, R.id.bind_btn, "请输入正确的身份证号")
        a.type(R.id.bind_id_edit, "92010219900101123X")
        says(a, R.id.bind_btn, "请输入正确的卡号")
        a.type(R.id.bind_card_edit, "6222000055556666")
        says(a, R.id.bind_btn, "请输入正确的手机号")
        a.type(R.id.bind_phone_edit, "13800000437")
        says(a, R.id.bind_btn, "请先输入密码")
        a.type(R.id.bind_pwd_edit, "111111")
        says(a, R.id.bind_btn, "支付密码错误")
        // A wrong pay password must bind nothing.
        assertTrue(server.wallet.cards(user).isEmpty())
        a.type(R.id.bind_pwd_edit, "123456")
        says(a, R.id.bind_btn, "绑定成功")
        assertEquals("6222000055556666", server.wallet.cards(user).single().bankCardNo)
        assertTrue(a.isFinishing)
    }

    @Test
    fun billsListShowsMoneyInAndOut() {
        val user = merchant("13800000438", "0")
        server.wallet.bill(user, BigDecimal("50"), "订单收入")
        // Seeded as +50 then −20; the list shows the later −20 bill on top, each amount signed
        // with two decimals.
        server.wallet.bill(user, BigDecimal("-20"), "提现")
        val a = start(WalletDetailActivity::class.java).get()
        val list = a.findViewById<RecyclerView>(R.id.common_recycler)
        // Both counts are awaited because getChildAt needs the rows laid out, not just the adapter
        // filled.
        waitUntil("bills") { list.adapter.itemCount == 2 && list.childCount == 2 }
        // A row shows only the first ten characters of createTime.
        val day = server.wallet.bills(user)[0].createTime.substring(0, 10)
        assertEquals(listOf("提现", day, "-20.00"), texts(list.getChildAt(0)))
        assertEquals(listOf("订单收入", day, "+50.00"), texts(list.getChildAt(1)))
        val out = list.getChildAt(0).findViewById<TextView>(R.id.wallet_detail_item_money)
        assertEquals(a.resources.getColor(R.color.color_ee774a), out.currentTextColor)
        assertEquals("零钱明细", a.text(R.id.title_text))
    }
}
