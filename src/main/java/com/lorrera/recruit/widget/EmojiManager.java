/*
 * Turns bracketed tags such as "[smile]" in text into image spans, builds paged emoji pickers, and
 * loads the tag table from an XML asset. loadEmojis must run first, because the other methods read
 * emojiMap and emojiList. Those collections stay empty until the background parse is merged on the
 * main thread. toEmojiSpannable uses replaceEmoji, which looks up emojiMap, finds each mipmap by
 * name at run time and scales it. buildEmojiPages lays emojiList out into pages of three rows of
 * seven icons.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.lorrera.recruit.R;
import com.lorrera.recruit.support.AppContextHolder;
import com.lorrera.recruit.support.ResultBean;
import com.lorrera.recruit.utils.SoftKeyboardLayoutHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Singleton holding emoji data. emojiMap maps a tag to a mipmap file name, and emojiList holds the
 * picker entries; loadEmojis parses both on a background thread and fills them on the main thread.
 */
public class EmojiManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static EmojiManager instance;

    /**
     * Keys are the full tag text, brackets included, as read from the Tag attribute. A tag is kept
     * here even when its file name matches no mipmap.
     */
    public HashMap<String, String> emojiMap = new HashMap<>();
    /**
     * Each entry holds the mipmap resource id as code, the tag as message and the file name as
     * detail. Only tags whose resource was found are added.
     */
    public List<ResultBean> emojiList = new ArrayList<>();
    /**
     * Blocks a second parse while one is running. It is cleared only by the main-thread merge.
     */
    private boolean loading;

    /**
     * Sets one span per call and then recurses from that span's end, so the recursion depth equals
     * the number of emojis replaced. Example with "[a]x[b]": the first call spans 0 to 3 and
     * recurses with start 3. That call skips "[a]" at 0, spans "[b]" from 4 to 7, and does not
     * recurse because 7 equals the length.
     */
    private void replaceEmoji(Context context, SpannableString spannableString, Pattern pattern, int start, int iconSize) {
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // Each call's matcher begins scanning at index 0, so matches before start are skipped
            // by their position.
            if (matcher.start() < start) {
                continue;
            }
            String fileName = emojiMap.get(key);
            // Bracketed text that is not a known tag is left as plain text.
            if (TextUtils.isEmpty(fileName)) {
                continue;
            }

            int resId = context.getResources().getIdentifier(fileName, "mipmap", context.getPackageName());
            // 0 means no mipmap with that name exists, so the tag stays as text.
            if (resId == 0) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            // Scaled to an iconSize square whatever the source aspect ratio.
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
            ImageSpan imageSpan = new ImageSpan(context, newBitmap);
            int end = matcher.start() + key.length();
            spannableString.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (end < spannableString.length()) {
                replaceEmoji(context, spannableString, pattern, end, iconSize);
            }
            // The recursive call has already handled the rest of the string, so this level stops.
            break;
        }
    }

    public static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * Returns text made of the tag's own characters, with the image drawn over them. An empty or
     * null tag returns null.
     */
    public SpannableString createEmojiSpan(Context context, int emoji, String tag, int maxEmojiSize) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), emoji);
        // Integer math scales to about two-thirds. A 90 px side gives 60, and a 100 px side gives
        // 100/3*2 = 66.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3 * 2, bitmap.getHeight() / 3 * 2, true);
        ImageSpan imageSpan = new ImageSpan(context, newBitmap);
        SpannableString ss = new SpannableString(tag);
        ss.setSpan(imageSpan, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }


    /**
     * Returns one page per 21 emojis. Each icon carries its ResultBean under the enp_chat_enjoy_id
     * tag key, so the shared listener can tell which one was tapped. A null activity returns null,
     * and an empty emojiList returns an empty list. An exception ends the build and returns the
     * pages added so far.
     */
    public List<View> buildEmojiPages(Activity activity, View.OnClickListener listener, ViewPager viewPager) {
        if (activity == null) {
            return null;
        }
        List<View> pages = null;
        try {
            pages = new ArrayList<>();
            int count = emojiList.size();
            int index = 0;
            //分页，每页最大 3排
            int row = count % 21 == 0 ? count / 21 : count / 21 + 1;
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            for (int i = 0; i < row; i++) {
                //构建 一页
                LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.enp_enjoy_itme1, viewPager, false);
                LinearLayout itemLayout = view.findViewById(R.id.ll_item1);
                itemLayout.removeAllViews();
                //构建  每排
                for (int j = 0; j < 3; j++) {
                    LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.enp_enjoy_imte2, itemLayout, false);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                    // Each row gets a third of SoftKeyboardLayoutHelper.defaultHeight.
                    layoutParams.height = SoftKeyboardLayoutHelper.defaultHeight / 3;
                    linearLayout.setLayoutParams(layoutParams);
                    //构建  每个
                    for (int k = 0; k < 7; k++) {
                        if (index >= count) {
                            break;
                        }
                        final ResultBean value = emojiList.get(index);
                        // k runs only from 0 to 6, so the switch always sets sId and this initial
                        // value is replaced.
                        int sId = R.id.iv4;
                        switch (k) {
                            case 0:
                                sId = R.id.iv1;
                                break;
                            case 1:
                                sId = R.id.iv2;
                                break;
                            case 2:
                                sId = R.id.iv3;
                                break;
                            case 3:
                                sId = R.id.iv4;
                                break;
                            case 4:
                                sId = R.id.iv5;
                                break;
                            case 5:
                                sId = R.id.iv6;
                                break;
                            case 6:
                                sId = R.id.iv7;
                                break;
                        }
                        ImageView iv = linearLayout.findViewById(sId);
                        iv.setImageResource(value.getCode());
                        iv.setTag(R.id.enp_chat_enjoy_id, value);
                        iv.setTag("custom_" + "enjoy");
                        iv.setOnClickListener(listener);
                        index++;
                    }
                    //分割线
                    if (j == 2) {
                        // Only the third row of each page shows its divider.
                        View line = linearLayout.findViewById(R.id.line);
                        line.setVisibility(View.VISIBLE);
                    }
                    itemLayout.addView(linearLayout);
                }
                pages.add(view);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();

        }
        return pages;
    }

    public SpannableString toEmojiSpannable(Context context, String text, int iconSize) {
        SpannableString spannableString = new SpannableString(text);
        // Matches any text in square brackets that holds no closing bracket, such as "[smile]".
        // The case flag has no effect on this pattern.
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        try {
            // If an exception is thrown, the spans set before it are kept and the string is still
            // returned.
            replaceEmoji(context, spannableString, pattern, 0, iconSize);
        } catch (Exception e) {

        }
        return spannableString;
    }


    public synchronized void loadEmojis() {
        // Reloads when either collection is empty. Both are cleared first, so a half-filled state
        // is rebuilt from scratch. This returns before parsing ends; the collections are filled
        // on the main thread once it does.
        if (!loading && (emojiList.size() == 0 || emojiMap.size() == 0)) {
            loading = true;
            emojiList.clear();
            emojiMap.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The parser fills its own list and map off the main thread, so the shared
                    // collections are not touched until the merge.
                    final EmojiXmlParser emojiXmlParser = new EmojiXmlParser();
                    try {
                        emojiXmlParser.parseEmojiXml(AppContextHolder.getContext());
                    } finally {
                        // Posting from finally makes the merge run, and loading reset, even when
                        // parsing throws.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the same monitor as loadEmojis, so a new load cannot start
                                // during the merge.
                                synchronized (EmojiManager.this) {
                                    emojiList.addAll(emojiXmlParser.list);
                                    emojiMap.putAll(emojiXmlParser.map);
                                    loading = false;
                                }
                            }
                        });
                    }
                }
            }).start();
        }

    }

    /**
     * SAX handler that reads every element carrying both Tag and File attributes, whatever the
     * element's name.
     */
    private class EmojiXmlParser extends DefaultHandler {
        Context context;
        final List<ResultBean> list = new ArrayList<>();
        final HashMap<String, String> map = new HashMap<>();

        void parseEmojiXml(Context context) {
            // Saved for startElement, which resolves resource ids through it.
            this.context = context;
            InputStream is = null;
            try {
                is = context.getResources().getAssets().open("enp_emoji.xml");
                Xml.parse(is, Xml.Encoding.UTF_8, this);
            } catch (IOException | SAXException e) {
                // On a parse error, the entries read before the error stay in list and map and are
                // still merged.
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // The attribute is looked up by the element's namespace URI and the local name "Tag".
            String tag = attributes.getValue(uri, "Tag");
            String fileName = attributes.getValue(uri, "File");
            if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(fileName)) {
                return;
            }
            int resId = context.getResources().getIdentifier(fileName, "mipmap", context.getPackageName());
            if (resId != 0) {
                ResultBean emoji = new ResultBean();
                emoji.setCode(resId);
                emoji.setMessage(tag);
                emoji.setDetail(fileName);
                list.add(emoji);
            }
            // The tag is mapped even when its resource id is 0. For a repeated tag, the map keeps
            // the last file name while the list gets one entry per resolved element.
            map.put(tag, fileName);
        }

    }
}
