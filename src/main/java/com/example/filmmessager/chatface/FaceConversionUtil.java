package com.example.filmmessager.chatface;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换: assets/emoji 每行 "表情代码,图片名", 文本中的表情代码换成图片.
 */
public class FaceConversionUtil {
	private static FaceConversionUtil mFaceConversionUtil;
	/** 表情代码 -> drawable名 */
	private Map<String, String> emojiMap = new HashMap<String, String>();
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/** 读取表情文本 */
	public synchronized void getFileText(Context context) {
		if (!emojiMap.isEmpty()) {
			return;
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] kv = line.trim().split(",");
				if (kv.length == 2) {
					emojiMap.put(kv[0], kv[1]);
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把文本中的表情代码换成表情图片
	 * @param bigFace true为聊天气泡中的大表情, false为列表中的小表情
	 */
	public SpannableString getExpressionString(Context context, String str, boolean bigFace) {
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		getFileText(context);
		int size = (int) (context.getResources().getDisplayMetrics().density * (bigFace ? 28 : 18));
		Matcher matcher = FACE_PATTERN.matcher(spannableString);
		while (matcher.find()) {
			String name = emojiMap.get(matcher.group());
			if (name == null) {
				continue;
			}
			int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
}
