package com.cytaria.all.accounting.ui.home.bill;

import static com.cytaria.all.accounting.ui.home.bill.BillScreens.append;
import static com.cytaria.all.accounting.ui.home.bill.BillScreens.assertMoney;
import static com.cytaria.all.accounting.ui.home.bill.BillScreens.click;
import static com.cytaria.all.accounting.ui.home.bill.BillScreens.keys;
import static com.cytaria.all.accounting.ui.home.bill.BillScreens.month;
import static com.cytaria.all.accounting.ui.home.bill.BillScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.bean.HomeBillBean;
import com.cytaria.all.accounting.bean.HomeBillBean.DailyBillDetail.UserAccountBook;
import com.cytaria.all.accounting.testing.TestLogin;
import com.cytaria.all.accounting.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppendBillEasyActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void savesAnExpenseAndAnIncomeOnTheDevice() {
        savesAnExpenseAndAnIncome();
    }

    @Test
    public void savesAnExpenseAndAnIncomeOnline() {
        TestLogin.loginPhone("13900000021");
        savesAnExpenseAndAnIncome();
    }

    /** Category, amount summed on the keypad, remark and date; each bill shows under its day, newest day first. */
    private void savesAnExpenseAndAnIncome() {
        append(R.id.ll_expend, R.id.rb_food, "12+3.5-0.5=", "午饭", 2023, 3, 15);
        append(R.id.ll_income, R.id.rb_salary, "3000", "三月", 2023, 3, 20);

        HomeBillBean m = month("2023-03");
        assertMoney("15", m.getTotalExpenditureAmount());
        assertMoney("3000", m.getTotalIncomeAmount());
        List<HomeBillBean.DailyBillDetail> days = m.getDailyBillDetailList();
        assertEquals("03月20日", days.get(0).getBillDate());
        assertMoney("3000", days.get(0).getIncomeAmount());
        UserAccountBook salary = days.get(0).getUserAccountBooks().get(0);
        assertEquals("工资 收入 三月 2023-03-20", salary.getBillName() + " " + salary.getBillTypeName() + " "
                + salary.getRemarks() + " " + salary.getBillDate());
        assertEquals("03月15日", days.get(1).getBillDate());
        assertMoney("15", days.get(1).getExpenditureAmount());
        UserAccountBook food = days.get(1).getUserAccountBooks().get(0);
        assertEquals("餐饮 支出 午饭 2023-03-15", food.getBillName() + " " + food.getBillTypeName() + " "
                + food.getRemarks() + " " + food.getBillDate());
        assertMoney("15", food.getBillAmount());
    }

    @Test
    public void refusesAZeroOrNegativeAmount() {
        AppendBillEasyActivity a = Robolectric.buildActivity(AppendBillEasyActivity.class, new Intent()).setup().get();
        click(a, R.id.rb_food);
        click(a, R.id.tv_finish);
        assertEquals("输入金额必须大于0~", ShadowToast.getTextOfLatestToast());
        keys(a, "0-3=");
        assertEquals("-3.00", text(a, R.id.tv_amount));
        ShadowToast.reset();
        click(a, R.id.tv_finish);
        assertEquals("输入金额必须大于0~", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(month(new SimpleDateFormat("yyyy-MM").format(new Date())));
    }

    @Test
    public void deletingTheOperatorEndsThePendingSum() {
        AppendBillEasyActivity a = Robolectric.buildActivity(AppendBillEasyActivity.class, new Intent()).setup().get();
        click(a, R.id.rb_fruit);
        keys(a, "25+<");
        assertEquals("25 完成", text(a, R.id.tv_amount) + " " + text(a, R.id.tv_finish));
        keys(a, "=");
        assertMoney("25", month(new SimpleDateFormat("yyyy-MM").format(new Date())).getTotalExpenditureAmount());
    }
}
