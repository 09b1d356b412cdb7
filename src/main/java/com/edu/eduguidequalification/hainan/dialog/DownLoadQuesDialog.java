/*
 * Shows a message dialog while a downloaded question bank is imported into the local database. The
 * constructor reads the bank file named by the file_name preference from the EduGuideQualification
 * folder and parses each line as one chapter. delay then writes those chapters and their subjects
 * through the DAOs, stores each class's version from classVersion, and dismisses the dialog a
 * second later. The file must already be on storage before construction, and delay must run on a
 * thread with a Looper.
 */
package com.edu.eduguidequalification.hainan.dialog;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.widget.TextView;

import com.edu.eduguidequalification.hainan.R;
import com.edu.eduguidequalification.hainan.conmmon.CustomerDialog;
import com.edu.eduguidequalification.hainan.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.hainan.data.ChapterDataDao;
import com.edu.eduguidequalification.hainan.data.SubjectDataDao;
import com.edu.eduguidequalification.hainan.model.ClassDataModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadQuesDialog extends CustomerDialog {

	private Context context;

	/**
	 * Semicolon-separated codes of the form classId, B, version; for example "1B2;3B2" means
	 * classes 1 and 3 at version 2.
	 */
	private String classVersion;

	/**
	 * 题库文件的章节，每行一章
	 */
	private List<JSONObject> chapters = new ArrayList<JSONObject>();

	public DownLoadQuesDialog(Context context, String message, boolean cancelable,
			String classVersion) throws JSONException {
		super(context, R.layout.dialog_file_parse);
		this.context = context;
		this.classVersion = classVersion;
		((TextView) findViewById(R.id.tv_tip)).setText(message);
		setCancelable(cancelable);
		// Same folder that DownLoadQues writes to, joined with the stored file name.
		File file = new File(Environment.getExternalStorageDirectory(), "EduGuideQualification/"
				+ PreferenceHelpers.getInstance(context).getStringValue("file_name"));
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "utf-8"));
			for (String line; (line = reader.readLine()) != null;) {
				// A line that is not valid JSON throws JSONException out of the constructor; an
				// IOException is only printed and keeps the chapters read so far.
				chapters.add(new JSONObject(line));
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 导入章节和试题，记录科目版本，稍后关闭对话框
	 */
	public void delay() throws JSONException {
		// The inserts are not wrapped in a transaction, so a failure midway leaves the rows
		// already written.
		for (JSONObject chapter : chapters) {
			// getInt and getString throw JSONException when id, classId or name is missing.
			ChapterDataDao.getInstance(context).insert(chapter.getInt("id"),
					chapter.getInt("classId"), chapter.getString("name"));
			JSONArray subjects = chapter.getJSONArray("subjects");
			for (int i = 0; i < subjects.length(); i++) {
				JSONObject subject = subjects.getJSONObject(i);
				// Each question is stored under its enclosing chapter's id, not under any id in
				// the subject object.
				SubjectDataDao.getInstance(context).insert(subject.getInt("id"),
						chapter.getInt("id"), subject.getString("title"),
						subject.getString("answer"));
			}
		}
		for (String code : classVersion.split(";")) {
			// "3B2" splits into class 3 and version 2; a code without B makes codeChild[1] throw.
			String[] codeChild = code.split("B");
			ClassDataModel.getInstance(context).updateLocalVersion(
					Integer.valueOf(codeChild[0]), Integer.valueOf(codeChild[1]));
		}
		// new Handler() binds to the calling thread's Looper, so the dismissal runs there 1000 ms
		// later, after all rows are written.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 1000);
	}
}
