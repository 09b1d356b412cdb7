/*
 * Drives ShopActivity under Robolectric against a local QuizServer. It checks the button labels
 * derived from the class table, the buy dialog and pay card, payment through PayTask,
 * question-bank download and import, and the expired-login and offline paths. Each test starts
 * signed in as u1/t1 and reads results back through ClassDataModel and raw table counts. Work done
 * on network threads is awaited with waitFor, which pumps the main looper.
 */
package com.edu.eduguidequalification.hainan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.edu.eduguidequalification.hainan.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.hainan.data.DatabaseHelper;
import com.edu.eduguidequalification.hainan.model.ClassDataModel;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quizhost.QuizServer;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	private QuizServer server;

	private Context app = RuntimeEnvironment.getApplication();

	/**
	 * Initialized for each test, since JUnit creates a new test instance each time, which binds
	 * the shared singleton to that test's application.
	 */
	private ClassDataModel classes = ClassDataModel.getInstance(app);

	@Before
	public void startServer() throws Exception {
		server = new QuizServer("u1", "t1");
		// Plain http connections then go through the loopback server as a proxy, so requests for
		// quizhost.example reach it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		signIn("t1");
	}

	@After
	public void stopServer() {
		server.stop();
		// PayTask's paid flag is static, so it is reset here to keep the tests independent.
		PayTask.setPaid(false);
	}

	@Test
	public void opensShopWithEachClassState() {
		// Class 1 is bought, class 3 is bought and downloaded, and classes 2 and 4 are untouched;
		// class 2 shows 暂未开放 although it was never bought.
		classes.updateIsBuyById(1);
		classes.updateIsBuyById(3);
		classes.downLoad(3);
		ShopActivity shop = open();
		assertEquals("下载题库", text(shop, R.id.btn1));
		assertEquals("暂未开放", text(shop, R.id.btn2));
		assertEquals("已下载", text(shop, R.id.btn3));
		assertEquals("购买", text(shop, R.id.btn4));
		// btn_all reads 全部购买 while any class other than 2 is unbought, 下载题库 once all of them are
		// bought, and 已下载, disabled, once all of them are downloaded.
		assertEquals("全部购买", text(shop, R.id.btn_all));
		classes.updateIsBuyById(4);
		assertEquals("下载题库", text(open(), R.id.btn_all));
		classes.downLoad(1);
		classes.downLoad(4);
		shop = open();
		assertEquals("已下载", text(shop, R.id.btn_all));
		assertFalse(shop.findViewById(R.id.btn_all).isEnabled());
	}

	@Test
	public void leavesOrHidesThePayCardFirst() {
		ShopActivity shop = open();
		View card = shop.findViewById(R.id.pay);
		showPayCard(shop, R.id.btn1);
		shop.onBackPressed();
		// Back first hides a visible pay card instead of finishing; waitFor lets any delayed hide
		// run on the main looper.
		waitFor(() -> card.getVisibility() == View.GONE);
		showPayCard(shop, R.id.btn1);
		// Tapping the card itself also hides it.
		card.performClick();
		waitFor(() -> card.getVisibility() == View.GONE);
		assertFalse(shop.isFinishing());
		shop.onBackPressed();
		assertTrue(shop.isFinishing());
		shop = open();
		shop.findViewById(R.id.imBtn_back).performClick();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void buysOneSubjectOnlyWhenPaid() {
		ShopActivity shop = open();
		shop.findViewById(R.id.btn1).performClick();
		Dialog tips = ShadowDialog.getLatestDialog();
		// The price is 30 per class, and the dialog names the class by its class-table name.
		assertEquals("30元解锁全国基础科目所有章节,是否购买?", text(tips, R.id.tv_tip));
		tips.findViewById(R.id.btn_no).performClick();
		assertFalse(tips.isShowing());
		// Without setPaid(true), PayTask answers 6001, so the payment fails and isBuy stays 0.
		pay(shop, R.id.btn1, "支付失败");
		assertEquals("海南导游证全国基础题库", text(shop, R.id.pay_name));
		assertEquals("￥30元", text(shop, R.id.pay_price));
		assertEquals("购买", text(shop, R.id.btn1));
		assertEquals(0, classes.getAllDatas().get(0).getIsBuy());
		PayTask.setPaid(true);
		pay(shop, R.id.btn1, "支付成功");
		assertEquals("下载题库", text(shop, R.id.btn1));
		assertEquals(1, classes.getAllDatas().get(0).getIsBuy());
	}

	@Test
	public void buysAllUnboughtSubjectsButTheLocalOne() {
		classes.updateIsBuyById(3);
		ShopActivity shop = open();
		PayTask.setPaid(true);
		shop.findViewById(R.id.btn_all).performClick();
		// Class 3 is already bought and class 2 is never sold, so the bundle covers classes 1 and
		// 4: 2 × 30 = 60元.
		assertEquals("60元解锁全国基础、法律法规科目所有章节,是否购买?",
				text(ShadowDialog.getLatestDialog(), R.id.tv_tip));
		pay(shop, R.id.btn_all, "支付成功");
		for (int id : new int[] { R.id.btn1, R.id.btn3, R.id.btn4, R.id.btn_all }) {
			assertEquals("下载题库", text(shop, id));
		}
		// Index 3 is class 4, now bought; index 1 is class 2, which stays unbought.
		assertEquals(1, classes.getAllDatas().get(3).getIsBuy());
		assertEquals(0, classes.getAllDatas().get(1).getIsBuy());
	}

	@Test
	public void downloadsAndImportsOneBoughtSubject() {
		// Only class 1 is bought but not downloaded, so btn1 downloads it alone, and afterwards
		// every class for sale counts as downloaded.
		for (int id : new int[] { 1, 3, 4 }) {
			classes.updateIsBuyById(id);
		}
		classes.downLoad(3);
		classes.downLoad(4);
		ShopActivity shop = open();
		shop.findViewById(R.id.btn1).performClick();
		waitFor(() -> "已下载".equals(text(shop, R.id.btn1)));
		assertEquals("已下载", text(shop, R.id.btn_all));
		assertFalse(shop.findViewById(R.id.btn_all).isEnabled());
		assertEquals(1, classes.getAllDatas().get(0).getIsDownLoad());
		// QuizServer numbers chapters classId*100+n, two per class with three questions each, so
		// class 1 gives chapters 101 and 102 with 6 questions, all at version 2.
		assertEquals(2, count("chapter where classId = 1"));
		assertEquals(6, count("subject where chapterId in (101, 102)"));
		assertEquals(1, count("class where version = 2"));
	}

	@Test
	public void downloadsAllBoughtSubjects() {
		for (int id : new int[] { 1, 3, 4 }) {
			classes.updateIsBuyById(id);
		}
		ShopActivity shop = open();
		shop.findViewById(R.id.btn_all).performClick();
		waitFor(() -> "已下载".equals(text(shop, R.id.btn_all)));
		assertFalse(shop.findViewById(R.id.btn_all).isEnabled());
		assertEquals("已下载", text(shop, R.id.btn3));
		// Three bought classes × 2 chapters × 3 questions gives 18 subjects; class 2 is never
		// downloaded.
		assertEquals(3, count("class where isDownLoad = 1 and version = 2"));
		assertEquals(6, count("chapter"));
		assertEquals(18, count("subject"));
	}

	@Test
	public void refusalsSendToLoginAndNoServerOnlyToasts() {
		// The server knows only token t1, so it answers flag -1 with the expired-login message.
		signIn("expired");
		classes.updateIsBuyById(1);
		ShopActivity shop = open();
		shop.findViewById(R.id.btn1).performClick();
		assertSentToLogin(shop);
		ShopActivity buyer = open();
		showPayCard(buyer, R.id.btn3);
		buyer.findViewById(R.id.btn_pay).performClick();
		assertSentToLogin(buyer);
		// With the server stopped, the request fails and is reported as a connection error, and
		// the shop only shows a toast and stays open.
		server.stop();
		ShopActivity offline = open();
		offline.findViewById(R.id.btn1).performClick();
		waitFor(() -> "连接服务器失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(offline.isFinishing());
	}

	private void assertSentToLogin(ShopActivity shop) {
		waitFor(shop::isFinishing);
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
	}

	private void signIn(String ustoken) {
		PreferenceHelpers.getInstance(app).setStringValue("usid", "u1");
		PreferenceHelpers.getInstance(app).setStringValue("ustoken", ustoken);
	}

	private ShopActivity open() {
		// setup runs create, start and resume, so each call opens a new shop that reads the class
		// table anew.
		return Robolectric.buildActivity(ShopActivity.class).setup().get();
	}

	private void showPayCard(ShopActivity shop, int button) {
		shop.findViewById(button).performClick();
		// btn_yes in the buy dialog is what reveals the pay card.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertEquals(View.VISIBLE, shop.findViewById(R.id.pay).getVisibility());
	}

	private void pay(ShopActivity shop, int button, String toast) {
		showPayCard(shop, button);
		shop.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private long count(String tableAndWhere) {
		// Takes a table with an optional where clause, for example "chapter where classId = 1".
		return DatabaseUtils.longForQuery(DatabaseHelper.getDatabase(app),
				"select count(*) from " + tableAndWhere, null);
	}

	private static String text(Object owner, int id) {
		// Dialog and Activity share no findViewById supertype, so the owner is cast according to
		// its kind.
		View view = owner instanceof Dialog ? ((Dialog) owner).findViewById(id)
				: ((ShopActivity) owner).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** Runs the main looper, with its clock, until the work of other threads arrives. */
	private static void waitFor(BooleanSupplier condition) {
		// Up to 200 rounds of 100 ms of looper time plus 20 ms of real sleep, at least 4 s of wall
		// time, before the final assert fails.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			// idleFor advances the paused main looper's clock and runs posted work, such as
			// network results and the dialog's 1000 ms dismissal.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
