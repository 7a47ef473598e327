/*
 * Shows three reminder slots, loads them from the local database, and sends each change to a
 * connected wristband before storing it. Stored rows flow through initialData into per-slot
 * fields, and initialUI copies those fields into the views on the UI thread. Editing a slot opens
 * MemorandumSetActivity, and its result passes through onActivityResult and mHandler to
 * saveMemorandumData. On a worker thread, saveMemorandumData sends a packet built by
 * syncMemorandumToRemote and then writes the slot with syncMemorandumToDB. The isFirst flag lets
 * initialUI set the checkboxes without onCheckedChanged treating that as a user toggle, and a
 * 30-second task closes the wristband connection if a progress dialog is never cancelled.
 */
package com.smile.android.wristbanddemo.memorandum;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerMemorandumPacket;
import com.smile.android.wristbanddemo.greendao.bean.MemorandumData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.UtilDate;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

public class WristbandSettingMemorandumActivity extends SwipeBackActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "WristbandSettingMemorandumActivity";
	/**
	 * When true, most methods write debug logs; the logging calls in the UTF-8 helpers run
	 * whatever its value.
	 */
	private static final boolean D = true;

	private WristbandManager mWristbandManager;
	private GlobalGreenDAO mGlobalGreenDAO;
	private Toast mToast;
	private ProgressDialog mProgressDialog = null;

	private ImageView ivBack;
	private TextView tvTitle;

	private LinearLayout llMemorandumOne;
	private LinearLayout llMemorandumTwo;
	private LinearLayout llMemorandumThree;
	private TextView tvTitleOne;
	private TextView tvTitleTwo;
	private TextView tvTitleThree;
	private TextView tvTimestampOne;
	private TextView tvTimestampTwo;
	private TextView tvTimestampThree;
	private TextView tvContentOne;
	private TextView tvContentTwo;
	private TextView tvContentThree;
	private CheckBox cbSwitchOne;
	private CheckBox cbSwitchTwo;
	private CheckBox cbSwitchThree;

	/**
	 * True while initialUI is writing the checkboxes, and from construction until the first
	 * refresh finishes, so onCheckedChanged ignores those changes.
	 */
	private boolean isFirst = true;
	/**
	 * Per-slot state for slots numbered 0, 1 and 2; a -1 timestamp and null content mean the slot
	 * is empty, and initialData restores these values before it reads the database.
	 */
	private boolean isRemindOne = false;
	private String contentOne = null;
	private long timeStampOne = -1L;
	private boolean isRemindTwo = false;
	private String contentTwo = null;
	private long timeStampTwo = -1L;
	private boolean isRemindThree = false;
	private String contentThree = null;
	private long timeStampThree = -1L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wristband_memorandum);
		mWristbandManager = WristbandManager.getInstance();
		mWristbandManager.registerCallback(mWristbandManagerCallback);
		mGlobalGreenDAO = GlobalGreenDAO.getInstance();
		// Must be loaded before setUI, which formats the three slot titles with it and the numbers
		// 1, 2 and 3.
		mFormatMemorandumItemTitle = getResources().getString(R.string.memorandum_item_tilte);
		setUI();
		// Database loading runs off the UI thread, and initialUI then posts the view updates back,
		// so setUI must already have bound the views.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				initialData();
				initialUI();
			}
		}).start();
		// Listeners are attached at once, but isFirst stays true until the first refresh has run,
		// so the checkbox states it sets do not trigger saves.
		initialEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerCallback in onCreate so the manager stops calling into this finished
		// activity.
		mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
	}

	private void setUI() {
		if (D) {
			Log.d(TAG, "setUI()");
		}
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		llMemorandumOne = (LinearLayout) findViewById(R.id.llMemorandumOne);
		llMemorandumTwo = (LinearLayout) findViewById(R.id.llMemorandumTwo);
		llMemorandumThree = (LinearLayout) findViewById(R.id.llMemorandumThree);

		tvTimestampOne = (TextView) findViewById(R.id.tvTimestampOne);
		tvTimestampTwo = (TextView) findViewById(R.id.tvTimestampTwo);
		tvTimestampThree = (TextView) findViewById(R.id.tvTimestampThree);

		tvContentOne = (TextView) findViewById(R.id.tvContentOne);
		tvContentTwo = (TextView) findViewById(R.id.tvContentTwo);
		tvContentThree = (TextView) findViewById(R.id.tvContentThree);

		cbSwitchOne = (CheckBox) findViewById(R.id.cbSwitchOne);
		cbSwitchTwo = (CheckBox) findViewById(R.id.cbSwitchTwo);
		cbSwitchThree = (CheckBox) findViewById(R.id.cbSwitchThree);
		
		tvTitleOne = (TextView) findViewById(R.id.tvTitleOne);
		tvTitleTwo = (TextView) findViewById(R.id.tvTitleTwo);
		tvTitleThree = (TextView) findViewById(R.id.tvTitleThree);
		tvTitleOne.setText(String.format(mFormatMemorandumItemTitle,1));
		tvTitleTwo.setText(String.format(mFormatMemorandumItemTitle,2));
		tvTitleThree.setText(String.format(mFormatMemorandumItemTitle,3));
	}

	@Override
	protected boolean onInterceptTouchEvent(boolean canBeDragged) {
		return false;
	}
	
	private String mFormatMemorandumItemTitle;

	/**
	 * Resets all three slots to empty, then fills them from stored rows by their numbering 0, 1 or
	 * 2. Rows with other numbers are skipped, and when two rows share a number the later one in
	 * the list wins. It is called from background threads and touches only fields, not views.
	 */
	private void initialData() {
		if (D) {
			Log.d(TAG, "initialData()");
		}
		isRemindOne = false;
		contentOne = null;
		timeStampOne = -1L;
		isRemindTwo = false;
		contentTwo = null;
		timeStampTwo = -1L;
		isRemindThree = false;
		contentThree = null;
		timeStampThree = -1L;
		List<MemorandumData> list = mGlobalGreenDAO.loadAllMemorandumData();
		for (int i = 0; i < list.size(); i++) {
			MemorandumData data = list.get(i);
			switch (data.getNumbering()) {
			case 0:
				isRemindOne = data.getIsRemind();
				contentOne = data.getContent();
				timeStampOne = data.getTimeStamp();
				break;
			case 1:
				isRemindTwo = data.getIsRemind();
				contentTwo = data.getContent();
				timeStampTwo = data.getTimeStamp();
				break;
			case 2:
				isRemindThree = data.getIsRemind();
				contentThree = data.getContent();
				timeStampThree = data.getTimeStamp();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts a refresh of all three slots to the UI thread, so it may be called from any thread,
	 * including the worker threads used here.
	 */
	private void initialUI() {
		if (D) {
			Log.d(TAG, "initialUI()");
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// suppress onCheckedChanged while the switches are refreshed
				if (!isFirst) {
					isFirst = true;
				}
				cbSwitchOne.setChecked(isRemindOne);
				tvContentOne.setText(contentOne);
				// A -1 timestamp clears the time text; any other value is shown as year-month-day
				// hour:minute.
				if (timeStampOne == -1) {
					tvTimestampOne.setText(null);
				} else {
					String time = UtilDate.getStringFromDate(UtilDate
							.getSpecialDateByTimesTamps(timeStampOne).getTime(),
							"yyyy-MM-dd HH:mm");
					tvTimestampOne.setText(time);
				}
				cbSwitchTwo.setChecked(isRemindTwo);
				tvContentTwo.setText(contentTwo);
				if (timeStampTwo == -1) {
					tvTimestampTwo.setText(null);
				} else {
					String time = UtilDate.getStringFromDate(UtilDate
							.getSpecialDateByTimesTamps(timeStampTwo).getTime(),
							"yyyy-MM-dd HH:mm");
					tvTimestampTwo.setText(time);
				}
				cbSwitchThree.setChecked(isRemindThree);
				tvContentThree.setText(contentThree);
				if (timeStampThree == -1) {
					tvTimestampThree.setText(null);
				} else {
					String time = UtilDate.getStringFromDate(UtilDate
							.getSpecialDateByTimesTamps(timeStampThree).getTime(),
							"yyyy-MM-dd HH:mm");
					tvTimestampThree.setText(time);
				}
				// Re-enables onCheckedChanged only after every checkbox has been set.
				if (isFirst) {
					isFirst = false;
				}
			}
		});
	}

	private void initialEvent() {
		ivBack.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		llMemorandumOne.setOnClickListener(this);
		llMemorandumTwo.setOnClickListener(this);
		llMemorandumThree.setOnClickListener(this);
		cbSwitchOne.setOnCheckedChangeListener(this);
		cbSwitchTwo.setOnCheckedChangeListener(this);
		cbSwitchThree.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvTitle:
			tvTitle.setFocusable(true);
			tvTitle.requestFocus();
			break;
		case R.id.llMemorandumOne:
			if (D) {
				Log.d(TAG, "点击第一个备忘录");
			}
			// Row clicks pass the zero-based slot number, so the first row edits slot 0.
			intentActivity(0);
			break;
		case R.id.llMemorandumTwo:
			if (D) {
				Log.d(TAG, "点击第二个备忘录");
			}
			intentActivity(1);
			break;
		case R.id.llMemorandumThree:
			if (D) {
				Log.d(TAG, "点击第三个备忘录");
			}
			intentActivity(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignores changes made by initialUI itself.
		if (isFirst) {
			return;
		}
		switch (buttonView.getId()) {
		case R.id.cbSwitchOne:
			if (D) {
				Log.d(TAG, "点击第一个开关");
			}
			// Turning on an empty slot (no content or no time) opens the editor instead of saving.
			// onActivityResult then refreshes the views, which unchecks the box again if nothing
			// was saved. Turning on a filled slot, or turning any slot off, updates the flag and
			// syncs it.
			if (isChecked) {
				if (contentOne == null || timeStampOne == -1) {
					intentActivity(0);
				} else {
					isRemindOne = true;
					saveMemorandumData(0);
				}
			} else {
				isRemindOne = false;
				saveMemorandumData(0);
			}
			break;
		case R.id.cbSwitchTwo:
			if (D) {
				Log.d(TAG, "点击第二个开关");
			}
			if (isChecked) {
				if (contentTwo == null || timeStampTwo == -1) {
					intentActivity(1);
				} else {
					isRemindTwo = true;
					saveMemorandumData(1);
				}
			} else {
				isRemindTwo = false;
				saveMemorandumData(1);
			}
			break;
		case R.id.cbSwitchThree:
			if (D) {
				Log.d(TAG, "点击第三个开关");
			}
			if (isChecked) {
				if (contentThree == null || timeStampThree == -1) {
					intentActivity(2);
				} else {
					isRemindThree = true;
					saveMemorandumData(2);
				}
			} else {
				isRemindThree = false;
				saveMemorandumData(2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens MemorandumSetActivity with the slot's current content, timestamp and number under the
	 * flag keys. Request code 5001 is the one onActivityResult checks for, and ids outside 0 to 2
	 * do nothing.
	 */
	private void intentActivity(int id) {
		if (D) {
			Log.d(TAG, "intentActivity,id = " + id);
		}
		switch (id) {
		case 0:
			Bundle bundleOne = new Bundle();
			bundleOne.putString("flagContent", contentOne);
			bundleOne.putLong("flagTimeStamp", timeStampOne);
			bundleOne.putInt("flagNumbering", 0);
			Intent intentOne = new Intent(this, MemorandumSetActivity.class);
			intentOne.putExtras(bundleOne);
			startActivityForResult(intentOne,
					5001);
			break;
		case 1:
			Bundle bundleTwo = new Bundle();
			bundleTwo.putString("flagContent", contentTwo);
			bundleTwo.putLong("flagTimeStamp", timeStampTwo);
			bundleTwo.putInt("flagNumbering", 1);
			Intent intentTwo = new Intent(this, MemorandumSetActivity.class);
			intentTwo.putExtras(bundleTwo);
			startActivityForResult(intentTwo,
					5001);
			break;
		case 2:
			Bundle bundleThree = new Bundle();
			bundleThree.putString("flagContent", contentThree);
			bundleThree.putLong("flagTimeStamp", timeStampThree);
			bundleThree.putInt("flagNumbering", 2);
			Intent intentThree = new Intent(this, MemorandumSetActivity.class);
			intentThree.putExtras(bundleThree);
			startActivityForResult(intentThree,
					5001);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a non-cancellable progress dialog, then sends the slot to the wristband on a worker
	 * thread. On success the slot is stored as it is. On failure its reminder flag is cleared
	 * before storing, so the database row matches the refreshed checkbox. The dialog is cancelled
	 * after either branch, which also removes the timeout task.
	 */
	private void saveMemorandumData(final int id) {
		if (D) {
			Log.d(TAG, "saveMemorandumData,id = " + id);
		}
		showProgressBar(getResources().getString(
				R.string.common_updating_data));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (syncMemorandumToRemote(id)) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showToast(getResources().getString(
									R.string.common_update_success));
						}
					});
					syncMemorandumToDB(id);
				} else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showToast(getResources().getString(
									R.string.common_update_fail));
						}
					});
					switch (id) {
					case 0:
						isRemindOne = false;
						break;
					case 1:
						isRemindTwo = false;
						break;
					case 2:
						isRemindThree = false;
						break;
					default:
						break;
					}
					//将数据保存在数据库中
					syncMemorandumToDB(id);
					// the switch shows the reminder off again
					initialUI();
				}
				cancelProgressBar();
			}
		}).start();
	}

	/**
	 * Builds a packet for one slot and sends it only when the wristband is connected. It returns
	 * false for an unknown slot, when disconnected (after a toast), or when SetMemorandumData
	 * reports failure.
	 */
	private boolean syncMemorandumToRemote(int id) {
		if (D) {
			Log.d(TAG, "syncMemorandumToRemote,id = " + id);
		}
		ApplicationLayerMemorandumPacket packet = null;
		byte[] contentDst = null;
		Calendar calendar = null;
		switch (id) {
		case 0:
			// A disabled or empty slot is sent with -1 in every date field and no content, keeping
			// only the slot number and the flag.
			if (!isRemindOne || contentOne == null) {
				packet = new ApplicationLayerMemorandumPacket(-1, -1, -1, -1,
						-1, 0, isRemindOne, null);
				break;
			}
			calendar = UtilDate.getSpecialDateByTimesTamps(timeStampOne);
			try {
				byte[] contentSrc = contentOne.getBytes("UTF-8");
			
				// Utf8ToUnicode copies whole characters into this 60-byte buffer at their original
				// offsets, and fills the tail with dots once a character would end past offset 57.
				contentDst = new byte[60];
				Utf8ToUnicode(contentSrc, contentSrc.length, contentDst);
				String converted = null;
				// Content shorter than 60 UTF-8 bytes is sent unchanged, while longer content uses
				// the trimmed buffer. For example, 20 three-byte characters make 60 bytes: the
				// characters starting at 0 through 54 are copied, and the one at 57 would end at
				// 60, so bytes 57 to 59 become dots, leaving 19 characters and three dots.
				if (contentSrc.length < contentDst.length) {
					converted = new String(contentSrc);
				} else {
					converted = new String(contentDst);
				}
				contentDst = converted.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				String errorResult = getResources().getString(R.string.memorandum_content_error);
				try {
					contentDst = errorResult.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			} finally {
				// Guarantees a byte array here unless the error text itself cannot be encoded.
				if (contentDst == null) {
					String errorResult = getResources().getString(R.string.memorandum_content_error);
					try {
						contentDst = errorResult.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			// Calendar months start at 0, so 1 is added, for example March (2) is sent as 3; the
			// sixth argument is the slot number.
			packet = new ApplicationLayerMemorandumPacket(
					calendar.get(Calendar.YEAR)/* year */,
					calendar.get(Calendar.MONTH) + 1/* month */,
					calendar.get(Calendar.DAY_OF_MONTH)/* day */,
					calendar.get(Calendar.HOUR_OF_DAY)/* hour */,
					calendar.get(Calendar.MINUTE)/* minute */, 0, isRemindOne,
					contentDst);
			break;
		// Slot 1 follows the same steps as slot 0, using its own fields.
		case 1:
			if (!isRemindTwo || contentTwo == null) {
				packet = new ApplicationLayerMemorandumPacket(-1, -1, -1, -1,
						-1, 1, isRemindTwo, null);
				break;
			}
			calendar = UtilDate.getSpecialDateByTimesTamps(timeStampTwo);
			try {
				byte[] contentSrc = contentTwo.getBytes("UTF-8");
			
				contentDst = new byte[60];
				Utf8ToUnicode(contentSrc, contentSrc.length, contentDst);
				String converted = null;
				if (contentSrc.length < contentDst.length) {
					converted = new String(contentSrc);
				} else {
					converted = new String(contentDst);
				}
				contentDst = converted.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				String errorResult = getResources().getString(R.string.memorandum_content_error);
				try {
					contentDst = errorResult.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			} finally {
				if (contentDst == null) {
					String errorResult = getResources().getString(R.string.memorandum_content_error);
					try {
						contentDst = errorResult.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			packet = new ApplicationLayerMemorandumPacket(
					calendar.get(Calendar.YEAR)/* year */,
					calendar.get(Calendar.MONTH) + 1/* month */,
					calendar.get(Calendar.DAY_OF_MONTH)/* day */,
					calendar.get(Calendar.HOUR_OF_DAY)/* hour */,
					calendar.get(Calendar.MINUTE)/* minute */, 1, isRemindTwo,
					contentDst);
			break;
		// Slot 2 follows the same steps, using its own fields.
		case 2:
			if (!isRemindThree || contentThree == null) {
				packet = new ApplicationLayerMemorandumPacket(-1, -1, -1, -1,
						-1, 2, isRemindThree, null);
				break;
			}
			calendar = UtilDate.getSpecialDateByTimesTamps(timeStampThree);
			try {
				byte[] contentSrc = contentThree.getBytes("UTF-8");
			
				contentDst = new byte[60];
				Utf8ToUnicode(contentSrc, contentSrc.length, contentDst);
				String converted = null;
				if (contentSrc.length < contentDst.length) {
					converted = new String(contentSrc);
				} else {
					converted = new String(contentDst);
				}
				contentDst = converted.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				String errorResult = getResources().getString(R.string.memorandum_content_error);
				try {
					contentDst = errorResult.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			} finally {
				if (contentDst == null) {
					String errorResult = getResources().getString(R.string.memorandum_content_error);
					try {
						contentDst = errorResult.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			packet = new ApplicationLayerMemorandumPacket(
					calendar.get(Calendar.YEAR)/* year */,
					calendar.get(Calendar.MONTH) + 1/* month */,
					calendar.get(Calendar.DAY_OF_MONTH)/* day */,
					calendar.get(Calendar.HOUR_OF_DAY)/* hour */,
					calendar.get(Calendar.MINUTE)/* minute */, 2, isRemindThree,
					contentDst);
			break;
		default:
			return false;
		}
		if (mWristbandManager.isConnect()) {
			if (mWristbandManager.SetMemorandumData(packet)) {
				return true;
			} else {
				return false;
			}
		} else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showToast(R.string.please_connect_band);
				}
			});
			return false;
		}
	}

	/**
	 * Writes the slot's current fields as a MemorandumData, with a null first argument and the
	 * slot number. It returns false for an unknown slot or when the DAO returns -1;
	 * saveMemorandumData ignores this result.
	 */
	private boolean syncMemorandumToDB(int id) {
		if (D) {
			Log.d(TAG, "syncMemorandumToDB,id = " + id);
		}
		MemorandumData data = null;
		switch (id) {
		case 0:
			data = new MemorandumData(null, timeStampOne, 0, isRemindOne,
					contentOne);
			break;
		case 1:
			data = new MemorandumData(null, timeStampTwo, 1, isRemindTwo,
					contentTwo);
			break;
		case 2:
			data = new MemorandumData(null, timeStampThree, 2,
					isRemindThree, contentThree);
			break;
		default:
			return false;
		}
		if (mGlobalGreenDAO.saveMemorandumData(data) != -1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (D) {
			Log.d(TAG, "requestCode = " + requestCode + ",resultCode = "
					+ resultCode);
		}
		// A switch turned on for an empty slot shows the stored state again when the editor
		// returns without a change.
		initialUI();
		// Only the editor's result code 5002 for request 5001 carries data; any other return gets
		// just the refresh above.
		if (requestCode == 5001
				&& resultCode == 5002) {
			Bundle bundle = data.getExtras();
			boolean isClean = bundle.getBoolean("flagCLEAN");
			String content = bundle.getString("flagContent");
			long timeStamp = bundle.getLong("flagTimeStamp");
			int numbering = (Integer) bundle.get("flagNumbering");
			if (D) {
				Log.d(TAG, "isClean = " + isClean + ",timeStamp = "
						+ timeStamp + ",numbering = " + numbering
						+ ",content = " + content);
			}
			// Returns early when nothing changed: the slot was not cleared, the content is null or
			// equal to the stored text, and the timestamp is the same. A null content with the
			// same timestamp also counts as unchanged.
			switch (numbering) {
			case 0:
				if(!isClean && (content==null||content.equals(contentOne)) && timeStamp == timeStampOne){
					return;
				}
				break;
			case 1:
				if(!isClean && (content==null||content.equals(contentTwo)) && timeStamp == timeStampTwo){
					return;
				}
				break;
			case 2:
				if(!isClean && (content==null||content.equals(contentThree)) && timeStamp == timeStampThree){
					return;
				}
				break;
			default:
				break;
			}
			// The update goes through mHandler, so the slot fields are changed and saved from the
			// handler's message loop rather than directly in this callback.
			SendMessage(UPDATE_LAYOUT_VIEW, new MemorandumBean(isClean,content, timeStamp, numbering),
					FREE, FREE);
		}
	}

	/**
	 * Message code that mHandler handles for an editor result.
	 */
	private final int UPDATE_LAYOUT_VIEW = 1;
	/**
	 * Applies an editor result to one slot. Clearing empties the slot and turns its reminder off;
	 * otherwise the new content and time are stored with the reminder on. Each case then syncs
	 * through saveMemorandumData and refreshes the views.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LAYOUT_VIEW:
				MemorandumBean bean = (MemorandumBean) msg.obj;
				int id = bean.getNumbering();
				boolean isClean = bean.isClean();
				if(id == 0) {
					if(isClean) {
						isRemindOne = false;
						contentOne = null;
						timeStampOne = -1L;
						saveMemorandumData(0);
					} else {
						isRemindOne = true;
						contentOne = bean.getContent();
						timeStampOne = bean.getTimeStamp();
						saveMemorandumData(0);
					}
				} else if(id == 1) {
					if(isClean) {
						isRemindTwo = false;
						contentTwo = null;
						timeStampTwo = -1L;
						saveMemorandumData(1);
					} else {
						isRemindTwo = true;
						contentTwo = bean.getContent();
						timeStampTwo = bean.getTimeStamp();
						saveMemorandumData(1);
					}
				} else if(id == 2) {
					if(isClean) {
						isRemindThree = false;
						contentThree = null;
						timeStampThree = -1L;
						saveMemorandumData(2);
					} else {
						isRemindThree=true;
						contentThree = bean.getContent();
						timeStampThree = bean.getTimeStamp();
						saveMemorandumData(2);
					}
				}
				initialUI();
			default:
				break;
			}
		}
	};

	/**
	 * Marks a message argument that SendMessage should leave unset.
	 */
	private final static int FREE = -1;

	/**
	 * Fills a recycled Message, leaving arg1, arg2 and obj at their defaults when given FREE or
	 * null.
	 */
	private void SendMessage(int enumWhat, Object obj, int arg1, int arg2) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = enumWhat;
			if (arg1 != FREE) {
				msg.arg1 = arg1;
			}
			if (arg2 != FREE) {
				msg.arg2 = arg2;
			}
			if (null != obj) {
				msg.obj = obj;
			}
			mHandler.sendMessage(msg);
		} else {
			if (D) {
				Log.e(TAG, "handler is null, can't send message");
			}
		}
	}

	/**
	 * Any connection change shows the disconnect toast, whatever the status value.
	 */
	WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
		@Override
		public void onConnectionStateChange(boolean status) {
			super.onConnectionStateChange(status);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showToast(getResources().getString(R.string.connect_disconnect));
				}
			});
		}

		@Override
		public void onMemorandumDataReceive(ApplicationLayerMemorandumPacket data) {
			super.onMemorandumDataReceive(data);
			// Data received from the wristband is not applied directly; the slots are reloaded
			// from the database and redrawn.
			initialData();
			initialUI();
		}

	};

	/**
	 * Walks the source by UTF-8 lead bytes and copies each whole character into byteDst at the
	 * same offset, so the output is a prefix of the input cut at a character boundary. A count of
	 * 0 marks a single-byte character. A count of 1, a continuation byte, is skipped without
	 * copying. For a 3-byte lead, index moves 2 inside the switch and 1 at the loop end, landing
	 * on the next character.
	 */
	private void Utf8ToUnicode(byte[] byteSrc, int srcLen, byte[] byteDst) {
		Log.e(TAG, "Utf8ToUnicode");
		int index = 0;
		while (index < srcLen) {
			int byteNum = GetUtf8ByteNumForWord(byteSrc[index]);
			switch (byteNum) {
			case 0:
				setByteFinal(byteSrc, byteDst, index, byteNum);
				break;
			case 2:
				setByteFinal(byteSrc, byteDst, index, byteNum);
				index++;
				break;
			case 3:
				setByteFinal(byteSrc, byteDst, index, byteNum);
				index = index + 2;
				break;
			case 4:
				setByteFinal(byteSrc, byteDst, index, byteNum);
				index = index + 3;
				break;
			case 5:
				setByteFinal(byteSrc, byteDst, index, byteNum);
				index = index + 4;
				break;
			case 6:
				setByteFinal(byteSrc, byteDst, index, byteNum);
				index = index + 5;
				break;
			default:
				break;
			}
			index++;
		}
	}

	/**
	 * Copies byteNum bytes from startIndex, treating 0 as 1, only if startIndex + byteNum does not
	 * exceed byteDst.length - 3, which is 57 for a 60-byte buffer. Otherwise it fills from
	 * startIndex to the end with '.' and returns false. A later call whose startIndex is at or
	 * past the end writes nothing.
	 */
	private boolean setByteFinal(byte[] byteSrc, byte[] byteDst, int startIndex,
			int byteNum) {
		if (byteNum == 0) {
			++byteNum;
		}
		// 如果存储空间不能满足当前字符的转换宽度
		if (byteDst.length - 3 < startIndex + byteNum) {
			for (int index = startIndex; index < byteDst.length; ++index) {
				byteDst[index] = '.';
			}
			return false;
		}
		for (int index = startIndex; index < startIndex + byteNum; ++index) {
			byteDst[index] = byteSrc[index];
			Log.e(TAG, "byteFinal");
		}
		return true;
	}

	/**
	 * Counts the leading 1 bits of a UTF-8 lead byte. The byte mask shifts right with sign
	 * extension (0x80, 0xC0, 0xE0, and so on), and ~mask + 1 negates it to the single bits 0x80,
	 * 0x40, 0x20 in turn. For 0xE4, the bits 0x80, 0x40 and 0x20 are set and 0x10 is not, giving
	 * 3; ASCII such as 0x41 gives 0.
	 */
	private int GetUtf8ByteNumForWord(byte firstByte) {
		int byteNum = 0;
		for (byte mask = (byte) 0x80; (byte) (((~mask) + 1) & firstByte) != 0; mask >>= 1) {
			Log.e(TAG,
					"~mask + 1 = "
							+ Integer.toHexString(((~mask) + 1) & 0x00FF));
			byteNum++;
		}
		Log.e(TAG, "GetUtf8ByteNumForWord,num = " + byteNum);
		return byteNum;
	}

	/**
	 * Both overloads show a non-cancellable dialog and schedule the timeout task for 30 seconds
	 * later; cancelProgressBar removes that task.
	 */
	private void showProgressBar(int resId) {
		mProgressDialog = ProgressDialog.show(this, null, getResources()
				.getString(resId), true);
		mProgressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask,
				30000L);
	}

	private void showProgressBar(String msg) {
		mProgressDialog = ProgressDialog.show(this, null, msg, true);
		mProgressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask,
				30000L);
	}

	/**
	 * Leaves the dialog alone if it is already gone, and always removes any pending timeout.
	 */
	private void cancelProgressBar() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
	}

	/**
	 * A single Toast is reused, so a new message replaces the text of the one already showing.
	 */
	private void showToast(int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(this, resId,
					Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}
		mToast.show();
	}

	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msg,
					Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}


	/**********************************************************************
	 * Progress Time Out
	 **********************************************************************/
	Handler mProgressBarSuperHandler = new Handler();
	/**
	 * Runs only if cancelProgressBar is not called within 30 seconds of showing the dialog; it
	 * then shows a timeout toast, closes the wristband connection and dismisses the dialog.
	 */
	Runnable mProgressBarSuperTask = new Runnable() {
		@Override
		public void run() {
			Log.w(TAG, "Wait Progress Timeout");
			showToast(R.string.progress_bar_timeout);
			mWristbandManager.close();
			cancelProgressBar();
		}
	};
	
	/**
	 * Carries one editor result (clear flag, content, timestamp, slot number) from
	 * onActivityResult to mHandler.
	 */
	class MemorandumBean {
		private boolean isClean;
		private String content;
		private long timeStamp;
		private int numbering;
		
		public MemorandumBean(boolean isClean,String content,long timeStamp,int numbering) {
			this.isClean=isClean;
			this.content=content;
			this.timeStamp=timeStamp;
			this.numbering=numbering;
		}

		public boolean isClean() {
			return isClean;
		}

		public void setClean(boolean isClean) {
			this.isClean = isClean;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getTimeStamp() {
			return timeStamp;
		}

		public void setTimeStamp(long timeStamp) {
			this.timeStamp = timeStamp;
		}

		public int getNumbering() {
			return numbering;
		}

		public void setNumbering(int numbering) {
			this.numbering = numbering;
		}
	}
}
