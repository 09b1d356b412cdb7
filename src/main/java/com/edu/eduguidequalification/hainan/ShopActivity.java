/*
 * Sells and downloads question-bank subjects through four subject buttons and an all button. Each
 * button's label ("购买", "全部购买", "下载题库", "已下载") is both what the user sees and the state that
 * onClick reads to choose between buying and downloading. A purchase goes from the confirm dialog
 * to the PayView card, then orderListener, the order request and onOrderSuccess, and finally the
 * Alipay PayTask on a worker thread whose result comes back through handler. A download goes from
 * downLoadQues to onLoadSuccess and DownLoadQues, after which handler messages drive the parse
 * dialogs and the local database updates. currentButtonIndex, fileName and classVersion carry each
 * flow from the click or response that set them to the later callbacks.
 */
package com.edu.eduguidequalification.hainan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.edu.eduguidequalification.hainan.conmmon.ActivityHelpers;
import com.edu.eduguidequalification.hainan.conmmon.CustomerDialog;
import com.edu.eduguidequalification.hainan.conmmon.CustomerToast;
import com.edu.eduguidequalification.hainan.conmmon.DownLoadQues;
import com.edu.eduguidequalification.hainan.conmmon.DpToPxUtils;
import com.edu.eduguidequalification.hainan.conmmon.GoToSDCard;
import com.edu.eduguidequalification.hainan.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.hainan.data.ChapterDataDao;
import com.edu.eduguidequalification.hainan.data.ClassData;
import com.edu.eduguidequalification.hainan.data.SubjectDataDao;
import com.edu.eduguidequalification.hainan.dialog.DownLoadQuesDialog;
import com.edu.eduguidequalification.hainan.model.ClassDataModel;
import com.edu.eduguidequalification.hainan.net.DownLoadQuesData;
import com.edu.eduguidequalification.hainan.net.DownLoadQuesNetManager;
import com.edu.eduguidequalification.hainan.net.OrderLineNetManager;
import com.edu.eduguidequalification.hainan.net.RegisterData;
import com.edu.eduguidequalification.hainan.net.SubmitEntity;
import com.edu.eduguidequalification.hainan.view.PayResult;
import com.edu.eduguidequalification.hainan.view.PayView;
import com.edu.library.EduBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for both network managers and for PayView; initView registers
 * it with the managers and showPayView registers it with each new PayView.
 */
public class ShopActivity extends EduBaseActivity implements View.OnClickListener,
		DownLoadQuesNetManager.DownLoadListener, OrderLineNetManager.OrderListener,
		PayView.OrderLineListener {

	private Button btnOne, btnTwo, btnThree, btnFour, btnBack, btnAll;

	private TextView tvTitleOne, tvTitleTwo, tvTitleThree, tvTitleFour, tvMoneyOne,
			tvMoneyTwo, tvMoneyThree, tvMoneyFour;

	private Context mContext;

	private CustomerDialog dialog, parseDialog;

	/**
	 * Relative endpoint for the question download request sent by downLoadQues; netMethodPay below
	 * is the order endpoint used by generateOrderLine.
	 */
	private static final String netMethod = "androidlog/gettopicfile.ashx";

	private static final String netMethodPay = "pb/pbgetstring.ashx";

	private DownLoadQuesNetManager loadQuesNetManager = new DownLoadQuesNetManager();

	private OrderLineNetManager lineNetManager = new OrderLineNetManager();

	/**
	 * Replaced by a new set on every showCard and hideCard, so it always refers to the latest
	 * slide animation.
	 */
	private AnimatorSet animationCard;

	private View view;

	private LinearLayout llPayLayout;

	private DownLoadQuesDialog quesDialog;

	/**
	 * Upcode string from the latest download response: pairs of the form idBversion joined by ';'.
	 * It stays null until onLoadSuccess runs, and both upCode and the what 8 dialog read it.
	 */
	private String classVersion;

	private CustomerToast toast;

	/**
	 * Name of the downloaded file from the latest response; the what 0 case deletes it from the
	 * external storage folder once the download is done.
	 */
	private String fileName;

	/**
	 * 当前点击的按钮下标
	 */
	private  int currentButtonIndex;

	private ProgressDialog loadingDialog;

	/**
	 * 支付宝支付结果消息
	 */
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run first because it sets mContext and toast. initBuy must follow initView
		// because it labels the buttons array that initView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shop);
		initData();
		initView();
		initBuy();
	}

	@Override
	protected void initData() {
		mContext = ShopActivity.this;
		toast = new CustomerToast(mContext);
	}

	@Override
	protected void initView() {
		llPayLayout = (LinearLayout) findViewById(R.id.pay);

		tvTitleOne = (TextView) findViewById(R.id.className1);
		tvTitleTwo = (TextView) findViewById(R.id.className2);
		tvTitleThree = (TextView) findViewById(R.id.className3);
		tvTitleFour = (TextView) findViewById(R.id.className4);

		tvMoneyOne = (TextView) findViewById(R.id.money1);
		tvMoneyTwo = (TextView) findViewById(R.id.money2);
		tvMoneyThree = (TextView) findViewById(R.id.money3);
		tvMoneyFour = (TextView) findViewById(R.id.money4);

		btnBack = (Button) findViewById(R.id.imBtn_back);
		btnBack.setOnClickListener(this);

		loadQuesNetManager.setLoadListener(this);
		lineNetManager.setOrderListener(this);

		// Taps on the overlay itself land in the R.id.pay case of onClick, which slides the card
		// away.
		llPayLayout.setOnClickListener(this);
		llPayLayout.setBackgroundColor(Color.TRANSPARENT);

		// The array order fixes the indices used throughout: 0 to 3 are the subject buttons and 4
		// is the all button, matching the currentButtonIndex values set in onClick.
		buttons = new Button[] {
				(Button) findViewById(R.id.btn1),
				(Button) findViewById(R.id.btn2),
				(Button) findViewById(R.id.btn3),
				(Button) findViewById(R.id.btn4),
				(Button) findViewById(R.id.btn_all) };

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(this);
		}
	}

	private Button[] buttons;

	/**
	 * Created with the no-argument constructor, so messages run on the activity's thread,
	 * including the pay result posted from the worker thread in buy. This class never sends what 0
	 * or 2 itself; the handler is passed only to DownLoadQues.downLoadQues.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Shows the non-cancelable parse dialog, which posts what 8 to this handler two
				// seconds later.
				showParseFilesDialog(8);
				break;
			case 8:
				try {
					// The new dialog receives classVersion, so onLoadSuccess must already have
					// stored it. The earlier parse dialog is closed here.
					quesDialog = new DownLoadQuesDialog(mContext, "正在优化题库，请稍后...",
							false, classVersion);
					if (parseDialog != null && parseDialog.isShowing()) {
						parseDialog.dismiss();
					}
					Window win = quesDialog.getWindow();
					// Pads the window 20dp on each side and makes it match the screen width, with
					// its height wrapping the content.
					int padding = DpToPxUtils.dip2px(mContext, 20);
					win.getDecorView().setPadding(padding, 0, padding, 0);
					WindowManager.LayoutParams lp = win.getAttributes();
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					win.setAttributes(lp);

					quesDialog.show();
					// The chapter table is emptied after the dialog appears and before delay()
					// runs; downloaded labels are only set when the dialog is dismissed.
					ChapterDataDao.getInstance(mContext).deleteAllChapter();
					quesDialog.delay();
					quesDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// All-button path: marks indices 0, 2 and 3 as downloaded. The
									// loop stops before 4 and skips 1, and each marked button
									// calls downLoad(i + 1), so 1, 3 and 4 here; the all button is
									// then disabled.
									if (currentButtonIndex == 4
											&& buttons[4].getText()
													.equals("下载题库")) {
										for (int i = 0; i < buttons.length - 1; i++) {
											if (i == 1) {
												continue;
											}
											buttons[i].setText("已下载");
											ClassDataModel.getInstance(mContext)
													.downLoad(i + 1);
										}
										buttons[4].setText("已下载");
										buttons[4].setEnabled(false);
									} else {
										// Single-subject path: records download for
										// currentButtonIndex + 1, e.g. 3 for btn3. The all button
										// is disabled once buttons 0, 2 and 3 all read "已下载".
										ClassDataModel.getInstance(mContext)
												.downLoad(currentButtonIndex + 1);
										buttons[currentButtonIndex].setText("已下载");
										if (buttons[0].getText().equals("已下载")
												&& buttons[2].getText()
														.equals("已下载")
												&& buttons[3].getText()
														.equals("已下载")) {
											buttons[4].setText("已下载");
											buttons[4].setEnabled(false);
										}
										Log.e("------------------->",
												" 把已经买的科目设置为已下载shop");
									}
								}
							});
				} catch (JSONException e) {
					// The exception is only logged, so no dismiss listener is attached and no
					// labels change.
					e.printStackTrace();
					Log.e("aaa", "JSONException" + e);
				}
				break;
			// Download finished: the button becomes "已下载", the file is removed from storage, and
			// the versions in classVersion are written locally.
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				toast.toastShow("下载成功", null);
				buttons[currentButtonIndex].setText("已下载");
				GoToSDCard.delFile(Environment.getExternalStorageDirectory()
						.getPath() + "/EduGuideQualification/" + fileName);
				
				upCode();
				break;
			case SDK_PAY_FLAG: {
				// msg.obj is the raw string returned by PayTask.pay in buy.
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					// On success the card slides away and the tapped button moves to "下载题库", ready
					// for the download flow.
					hideCard();
					buttons[currentButtonIndex].setText("下载题库");
					if (currentButtonIndex == 4) {
						// This loop also covers index 4, but that label is "全部购买", not "购买", so
						// only unbought subjects match. Index 1 is skipped, and each match is
						// stored as bought under id i + 1.
						for (int i = 0; i < buttons.length; i++) {
							if (i == 1) {
								continue;
							}
							if (buttons[i].getText().toString().equals("购买")) {
								ClassDataModel.getInstance(mContext)
										.updateIsBuyById(i + 1);
								buttons[i].setText("下载题库");
							}
						}
						buttons[4].setText("下载题库");
					} else {
						ClassDataModel.getInstance(mContext).updateIsBuyById(
								currentButtonIndex + 1);
					}
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT)
								.show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 解析状态码并更新本地科目版本
	 */
	private void upCode() {
		// Example: "1B0;3B2" splits on ';' into "1B0" and "3B2", then on 'B', giving
		// updateLocalVersion(1, 0) and updateLocalVersion(3, 2).
		String[] code = classVersion.split(";");
		for (int i = 0; i < code.length; i++) {
			String[] codeChildArray = code[i].split("B");
			ClassDataModel.getInstance(mContext).updateLocalVersion(
					Integer.valueOf(codeChildArray[0]),
					Integer.valueOf(codeChildArray[1]));
		}
	}

	/**
	 * 初始化购买状态
	 */
	private void initBuy() {
		// Row i of getAllDatas sets the label of buttons[i]. A bought row, even row 1, gets "下载题库"
		// or "已下载"; an unbought row 1 keeps its layout label.
		List<ClassData> classDatas = ClassDataModel.getInstance(mContext)
				.getAllDatas();
		if (classDatas != null) {
			for (int i = 0; i < classDatas.size(); i++) {
				if (classDatas.get(i).getIsBuy() == 1) {
					if (classDatas.get(i).getIsDownLoad() == 0) {
						buttons[i].setText("下载题库");
					} else {
						buttons[i].setText("已下载");
					}
				} else {
					if (i == 1) {
						continue;
					}
					buttons[i].setText("购买");
				}
			}
			// 设置全部按钮
			if (buttons[0].getText().equals("下载题库")
					&& buttons[2].getText().equals("下载题库")
					&& buttons[3].getText().equals("下载题库")) {
				// The all button copies the shared state only when subjects 0, 2 and 3 agree;
				// subject 1 never takes part in this check.
				buttons[4].setText("下载题库");
				buttons[4].setEnabled(true);
				return;
			}
			if (buttons[0].getText().equals("已下载")
					&& buttons[2].getText().equals("已下载")
					&& buttons[3].getText().equals("已下载")) {
				buttons[4].setText("已下载");
				buttons[4].setEnabled(false);
				return;
			}
			if (buttons[0].getText().equals("购买")
					&& buttons[2].getText().equals("购买")
					&& buttons[3].getText().equals("购买")) {
				buttons[4].setText("全部购买");
				buttons[4].setEnabled(true);
				return;
			}
			// Mixed states: any unbought subject among 0, 2 and 3 makes the all button a purchase.
			// Otherwise, for example with one downloaded and two bought, it offers "下载题库".
			boolean buy = false;
			for (int i = 0; i < buttons.length-1; i++) {
				if (i == 1) {
					continue;
				}
				if (buttons[i].getText().equals("购买")) {
					buy = true;
				}
			}
			if (buy) {
				buttons[4].setText("全部购买");
				buttons[4].setEnabled(true);
				return;
			}
			buttons[4].setText("下载题库");
			buttons[4].setEnabled(true);
		}
	}

	/**
	 * 显示支付信息界面
	 * 
	 * @param needBuy
	 * @param price
	 * @param pcoid
	 */

	private void showPayView(String needBuy, int price, String pcoid) {
		// A new PayView is built for every purchase. Its listener is set before init so that its
		// order action reaches orderListener.
		PayView payView = new PayView(mContext, needBuy, price, pcoid);
		payView.setOrderLineListener(this);
		view = payView.init();
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		showCard(view);
	}

	@Override
	public void onBackPressed() {
		// While the pay card is showing, back only slides the card away instead of leaving the
		// activity.
		if (llPayLayout.getVisibility() == View.VISIBLE) {
			hideCard();
		} else {
			super.onBackPressed();
		}
	}

	@SuppressLint("NewApi")
	private void showCard(View view) {
		// Clearing the layout first means only one PayView is ever inside it.
		llPayLayout.removeAllViews();
		llPayLayout.addView(view);
		llPayLayout.setVisibility(View.VISIBLE);
		animationCard = new AnimatorSet();
		// 用OnGlobalLayoutListener监听view绘制完成后执行入场动画
		ViewTreeObserver vto = llPayLayout.getViewTreeObserver();
		// The height is only known after layout, so the slide from the layout's height to y = -2
		// starts in the first global layout pass. The listener then removes itself so the slide
		// runs once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 因为只想执行一次，所以移除监听器
				llPayLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				// 在这里执行动画
				animationCard.play(ObjectAnimator.ofFloat(llPayLayout,
						View.Y, llPayLayout.getHeight(), -2f));
				animationCard.setDuration(200);
				animationCard.setInterpolator(new DecelerateInterpolator());
				animationCard.start();
			}
		});
	}

	private void hideCard() {
		animationCard = new AnimatorSet();
		// Slides from getScrollY() down to the layout's height over 200 ms. The layout is hidden
		// only when the animation ends or is cancelled, so it stays tappable while it moves.
		animationCard.play(ObjectAnimator.ofFloat(llPayLayout, View.Y,
				llPayLayout.getScrollY(), llPayLayout.getHeight()));
		animationCard.setDuration(200);
		animationCard.setInterpolator(new DecelerateInterpolator());
		animationCard.start();
		animationCard.addListener(new AnimatorListenerAdapter() {// 动画执行完之后隐藏cardView
					@Override
					public void onAnimationEnd(Animator animation) {
						llPayLayout.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						llPayLayout.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imBtn_back:
			finish();
			break;
		case R.id.btn1:
			currentButtonIndex = 0;
			// Each subject button passes a fixed price of 30, its pcode and a class code in the
			// same idB0 form that upCode parses.
			buyOrDownLoad("30元解锁全国基础科目所有章节,是否购买?", "海南导游证全国基础题库", 30, "1",
					"1B0");
			break;
		case R.id.btn2:
			currentButtonIndex = 1;
			buyOrDownLoad("30元解锁地方基础科目所有章节,是否购买?", "海南导游证地方基础题库", 30, "2",
					"2B0");
			break;
		case R.id.btn3:
			currentButtonIndex = 2;
			buyOrDownLoad("30元解锁导游业务科目所有章节,是否购买?", "海南导游证导游业务题库", 30, "3",
					"3B0");
			break;
		case R.id.btn4:
			currentButtonIndex = 3;
			buyOrDownLoad("30元解锁法律法规科目所有章节,是否购买?", "海南导游证法律法规题库", 30, "4",
					"4B0");
			break;
		case R.id.btn_all:
			currentButtonIndex = 4;
			// The all button takes its price, title, pcode (strings[3]) and class code
			// (strings[2]) from totalPriceAndTitle, so the amount depends on what is still
			// unbought.
			String[] strings = totalPriceAndTitle();
			buyOrDownLoad(strings[0] + "元解锁" + strings[1] + "科目所有章节,是否购买?",
					"海南导游证" + strings[1], Integer.valueOf(strings[0]), strings[3],
					strings[2]);
			break;
		case R.id.pay:
			if (llPayLayout.getVisibility() == View.VISIBLE) {
				hideCard();
			}
			break;
		}
	}

	/**
	 * @return String[0]:总价；String[1]:总标题;String[2]:科目编码;String[3]:总ID
	 */
	private String[] totalPriceAndTitle() {
		// Example with ids 1 to 4: row 0 unbought, row 2 bought but not downloaded, row 3
		// unbought. This gives price "60", the two names joined by "、", class codes "1B0;3B0;4B0"
		// and ids "1;4". Row 1 is skipped when unbought, and downloaded rows add nothing.
		int totalPrice = 0;
		String totalTitle = "";
		String totalClassId = "";
		String totalId = "";
		List<ClassData> classDatas = ClassDataModel.getInstance(mContext)
				.getAllDatas();
		for (int i = 0; i < classDatas.size(); i++) {
			if (classDatas.get(i).getIsBuy() == 1) {
				if (classDatas.get(i).getIsBuy() == 1
						&& classDatas.get(i).getIsDownLoad() == 1) {
					continue;
				} else {
					totalClassId += classDatas.get(i).getId() + "B0;";
				}
				continue;
			} else {
				
				if (i == 1) {
					continue;
				}
  
				totalPrice += 30;
				totalClassId += classDatas.get(i).getId() + "B0;";
				totalTitle += classDatas.get(i).getName() + "、";
				totalId += classDatas.get(i).getId() + ";";
			}
		}
		String[] totalString;
		// The trailing separator is cut off each string. With nothing left to buy, the price and
		// id are "0" and only the class codes of bought, undownloaded rows remain.
		if (totalPrice != 0 && totalTitle.length() != 0) { // 价格和标题都大于0
			totalTitle = totalTitle.substring(0, totalTitle.length() - 1);
			totalClassId = totalClassId.substring(0, totalClassId.length() - 1);
			totalId = totalId.substring(0, totalId.length() - 1);
			totalString = new String[] { String.valueOf(totalPrice), totalTitle,
					totalClassId, totalId };
		} else {
			totalClassId = totalClassId.substring(0, totalClassId.length() - 1);
			totalString = new String[] { "0", "", totalClassId, "0" };
		}
		return totalString;
	}

	private void buyOrDownLoad(String dialogTitle, String className, int price,
			String pcode, String classCode) {
		// Saves currentButtonIndex + 1 under "button_go_on" (5 for the all button) before the
		// label is checked, even if the click then does nothing.
		PreferenceHelpers.getInstance(mContext).setIntValue("button_go_on",
				currentButtonIndex + 1);
		// Any other label, such as "已下载", leaves the click without effect.
		if (buttons[currentButtonIndex].getText().equals("下载题库")) {
			downLoadQues(classCode);
		} else if (buttons[currentButtonIndex].getText().equals("购买")
				|| buttons[currentButtonIndex].getText().equals("全部购买")) {
			showDialog(dialogTitle, className, price, pcode);
		}
	}

	/**
	 * 用户确认购买对话框
	 * 
	 * @param sTitle
	 * @param needBuy
	 * @param pcoid
	 */
	private void showDialog(String sTitle, final String needBuy,
			final int price, final String pcoid) {
		// The dialog field is replaced on each call, so the buttons below always dismiss the
		// latest dialog.
		dialog = new CustomerDialog(mContext, R.layout.dialog_tips);
		dialog.show();
		Button btnYes, btnNo;
		TextView tvTips;
		btnYes = (Button) dialog.findViewById(R.id.btn_yes);
		btnNo = (Button) dialog.findViewById(R.id.btn_no);
		tvTips = (TextView) dialog.findViewById(R.id.tv_tip);
		tvTips.setText(sTitle);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Yes opens the pay card, passing needBuy through as the class name that
				// orderListener later receives.
				showPayView(needBuy, price, pcoid);
				dialog.dismiss();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 生成底层订单
	 */
	private void generateOrderLine(String pname, String pnote, String pcoid) {
		// The order request carries the stored usid and ustoken along with the product fields; the
		// manager shows its "请稍等" progress while connecting.
		RegisterData data = new RegisterData();
		data.setUsid(PreferenceHelpers.getInstance(mContext).getStringValue(
				"usid"));
		data.setPname(pname);
		data.setPnote(pnote);
		data.setPcoid(pcoid);
		data.setUstoken(PreferenceHelpers.getInstance(mContext)
				.getStringValue("ustoken"));
		lineNetManager.sendRequest(new SubmitEntity(mContext, data,
				netMethodPay), mContext, "请稍等", "连接中…");
	}

	/**
	 * 发送下载试题请求
	 * 
	 * @param className
	 */
	private void downLoadQues(String className) {
		// funflag carries the class code, such as "1B0" or the joined list built for the all
		// button.
		DownLoadQuesData data = new DownLoadQuesData();
		data.setUsid(PreferenceHelpers.getInstance(mContext).getStringValue(
				"usid"));
		data.setUstoken(PreferenceHelpers.getInstance(mContext).getStringValue(
				"ustoken"));
		data.setFunflag(className);
		loadQuesNetManager.sendRequest(new SubmitEntity(mContext, data, netMethod),
				mContext, "请稍后", "正在连接服务器…");
	}

	@Override
	public void onLoadSuccess(JSONObject json) {
		try {
			// 获取本地题库的最大ID
			int chapterMaxId = ChapterDataDao.getInstance(mContext)
					.getMaxItemId();
			// 本地已有的科目数量
			int subjectMaxId = SubjectDataDao.getInstance(mContext)
					.getListCount();
			// The current chapter max id and subject count are stored in preferences before the
			// new file is fetched.
			PreferenceHelpers.getInstance(mContext).setIntValue(
					"chapter_last_serverId", chapterMaxId);
			PreferenceHelpers.getInstance(mContext).setIntValue(
					"subject_last_serverId", subjectMaxId);
			// upxml is URL-decoded and appended to the fixed host to form the download address.
			String url = "http://quizhost.example/"
					+ URLDecoder
							.decode(json.getString("upxml"), "utf-8");
			// fileName and classVersion are kept in fields and also saved to preferences together
			// with fmd5.
			fileName = json.getString("filename");
			PreferenceHelpers.getInstance(mContext).setStringValue("file_name",
					fileName);
			classVersion = json.getString("upcode");
			PreferenceHelpers.getInstance(mContext).setStringValue(
					"classVersion", classVersion);
			PreferenceHelpers.getInstance(mContext).setStringValue("fmd5",
					json.getString("fmd5"));
			DownLoadQues file = new DownLoadQues();
			// DownLoadQues receives handler, which is how the what codes handled above reach this
			// activity.
			file.downLoadQues(url, fileName, mContext, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示解析文件对话框，延时2秒后向handler发送what消息
	 */
	private void showParseFilesDialog(int what) {
		parseDialog = new CustomerDialog(mContext, R.layout.dialog_file_parse);
		parseDialog.show();
		TextView textView = (TextView) parseDialog.findViewById(R.id.tv_tip);
		textView.setText("正在解析文件中,请不要退出…");
		parseDialog.setCancelable(false);
		parseDialog.setCanceledOnTouchOutside(false);
		Message msg = new Message();
		msg.what = what;
		handler.sendMessageDelayed(msg, 2000);
	}

	private void goLogin() {
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
		ActivityHelpers.getInstance().exit(mContext);
		finish();
	}

	@Override
	public void onLoadFailure(String msg, JSONObject json) {
		toast.toastShow(msg, null);
		// A load failure shows the message and goes to login; onLoadError below only shows the
		// message.
		goLogin();
	}

	@Override
	public void onLoadError(String msg) {
		toast.toastShow(msg, null);
	}

	@Override
	public void onOrderSuccess(JSONObject json) {
		try {
			String orderInfo = URLDecoder.decode(json.getString("pstring"),
					"utf-8");
			String signencode = json.getString("signencode");
			buy(orderInfo, signencode);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onOrderFailure(String msg, JSONObject json) {
		toast.toastShow(msg, null);
		try {
			// Only flag -1 leads to login. Any other flag only shows the message, and a response
			// without flag only logs.
			int flag = json.getInt("flag");
			if (flag == -1) {
				goLogin();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onOrderError(String msg) {
		toast.toastShow(msg, null);
	}

	@Override
	public void orderListener(String className, String pcoid) {
		// Called from PayView; the note is the class name followed by "课程", and it starts the
		// order request.
		generateOrderLine(className, className + "课程", pcoid);
	}

	/**
	 * 支付接口
	 * */
	private void buy(String orderInfo, String signencode) {
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + signencode + "\"";
		// PayTask.pay runs on this worker thread, and its result string is posted to handler with
		// SDK_PAY_FLAG so the labels change on the activity's thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ShopActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
