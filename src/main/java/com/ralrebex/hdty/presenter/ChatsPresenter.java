package com.ralrebex.hdty.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Emotion;
import com.ralrebex.hdty.util.DensityUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChatsPresenter {

    private static final String TAG = ChatsPresenter.class.getName();

    public static final char START_MARK = '[';
    public static final char END_MARK   = ']';
    /**
     * 聊天经典语录历史记录
     * */
    private String mHistoryChatContents [] = {"", "", ""};
    private int mSendCount = 0;
    /**
     * 通过原理的emoji描述来查找资源号
     * */
    private Map<String, Emotion> mEmotionsResMap = new HashMap<String, Emotion>();
    private List<Emotion> mEmotions = new ArrayList<Emotion>();


    private static ChatsPresenter instance;

    public static final int EMOTION_CODE_LENGTH = 8;
    public static final int EMOTION_IMAGE_SIZE = 24;
    /** 表情配置文件 */
    public static final String EMOTION_CONF_NAME = "emojiconf.xml";

    public static ChatsPresenter getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatsPresenter.class) {
                if (instance == null) {
                    InputStream emotionsConfInputStream = null;
                    try {
                        emotionsConfInputStream = context.getAssets().open(EMOTION_CONF_NAME);
                        instance = new ChatsPresenter(emotionsConfInputStream);
                    } catch (IOException e) {
                        Console.e(TAG, "faild to get emotion information from " + EMOTION_CONF_NAME);
                    } finally {
                        if (emotionsConfInputStream != null) {
                            try {
                                emotionsConfInputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }

        }

        return instance;
    }

    private ChatsPresenter() {
        super();
    }

    private ChatsPresenter(InputStream emotionsConfInputStream) {
        parseEmotionsXml(emotionsConfInputStream);
    }

    public void parseContent(TextView tvContent, String content, Context context) {

        tvContent.setTag(content);
        tvContent.setText("");

        parseEmotion(tvContent, content, context);
    }


    public int parseEmotion(TextView tvContent, String content, Context context) {
        List<String> filters = getFilterContents(content);
        int length = 0;
        if(filters != null) {
            for(String tempFilter : filters) {
                if(tempFilter != null && tempFilter.length() > 2 && START_MARK == tempFilter.charAt(0) && END_MARK == tempFilter.charAt(tempFilter.length() - 1)) {
                    CharSequence tempSpan = getSpanStr(tempFilter, context);
                    tvContent.append(tempSpan);
                    length += tempSpan.length();
                } else {
                    tvContent.append(tempFilter);
                    length += tempFilter.length();
                }

            }
        }

        return length;
    }
    private int getResourceID(String resourceName, Context context ) {
        Resources res = context.getResources();
        return res.getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    /**
     * 获取图文混排的带表情链的字符串文本
     *
     * @param emotion
     *            获取表情格式
     * @return 返回带表情的文本
     */
    public Spanned getSpanStr(Emotion emotion, Context context) {
        if(emotion.resourceID == 0) {
            emotion.resourceID = getResourceID(emotion.resourceName, context);
            emotion.htmlEmotion = emotionToHtml(emotion.description);
        }
        Console.d(TAG, "emotion.htmlEmotion = " + emotion.description + "," + emotion.htmlEmotion);

        Spanned spanned = Html.fromHtml(emotion.htmlEmotion, new EmotionGetter(context), null);

        return  spanned;
    }

    public CharSequence getSpanStr(String emotionDescription, Context context) {
        Console.d(TAG, "get spanstr of " + emotionDescription);
        Emotion emotion = getEmotion(emotionDescription);
        if(emotion != null) {
            return getSpanStr(emotion, context);
        } else {
            return emotionDescription;
        }
    }

    public final static String IMG_START_MARK = "<img src=\"";
    public final static String IMG_END_MARK = "\">";

    public static String emotionToHtml(String description) {
        return new StringBuilder().append(IMG_START_MARK).append(description).append(IMG_END_MARK).toString() ;
    }

    public static List<String> getFilterContents(String content) {
        List<String> list = new ArrayList<String>();

        int currentpos = 0;
        int startPos = 0;
        for(char cur : content.toCharArray()) {
            if(END_MARK == cur) {
                String filteredStr = content.substring(startPos, currentpos + 1);
                list.add(filteredStr);
                startPos = currentpos + 1;
            } else if(START_MARK == cur) {
                if(startPos < currentpos) {
                    String filteredStr = content.substring(startPos, currentpos);
                    list.add(filteredStr);
                }
                startPos = currentpos;
            }

            if(currentpos == content.length() - 1) {
                String filteredStr = content.substring(startPos);
                list.add(filteredStr);
            }

            currentpos++;
        }

        return list;
    }


    public int getPreviousElementPosition(String content, int currentPosition) {
        if(currentPosition > 0 && currentPosition -1 < content.length()) {
            if(content.charAt(currentPosition - 1) == END_MARK) {
                int startPos = content.substring(0, currentPosition - 1).lastIndexOf(START_MARK);
                if(startPos != -1) {
                    String emotionDes = content.substring(startPos, currentPosition);
                    Emotion emotion = getEmotion(emotionDes);
                    if(emotion != null) {
                        return startPos;
                    }
                }
            }
            return currentPosition - 1;
        }
        // Nothing before the cursor: deleting from here to the cursor removes nothing.
        return currentPosition;
    }

    public String getSubString(String content, int length) {

        if(content != null && content.length() > length) {
            int startPosition = content.substring(0, length).lastIndexOf(START_MARK);
            int endPosition = content.substring(length, content.length()).indexOf(END_MARK);
            if(startPosition >= 0 && endPosition >= 0) {
                String emotionDesc = content.substring(startPosition, length + endPosition + 1);
                Emotion emotion = getEmotion(emotionDesc);
                if(emotion != null) {
                    content = content.substring(0, startPosition);
                    return content;
                }
            }
            content = content.substring(0, length);
        }

        return content;
    }

    class EmotionGetter implements Html.ImageGetter {
        private Context emotionContext;

        public EmotionGetter(Context emotionContext) {
            this.emotionContext = emotionContext;
        }
        @Override
        public Drawable getDrawable(String description) {
            Console.d(TAG, "emotionGetter = " + description);
            Emotion emotion = getEmotion(description);
            Drawable emoji = emotionContext.getResources().getDrawable(emotion.resourceID);
            emoji.setBounds(0, 0, DensityUtil.dp2px(emotionContext, EMOTION_IMAGE_SIZE), DensityUtil.dp2px(emotionContext, EMOTION_IMAGE_SIZE));
            return emoji;
        }
    }
    private void parseEmotionsXml(InputStream emotionsConfInputStream) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser emotionsParser = factory.newPullParser();
            emotionsParser.setInput(emotionsConfInputStream, "utf-8");
            int eventType = emotionsParser.getEventType();
            String idStr = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (START_TAG.equals(emotionsParser.getName())) {
                            idStr = emotionsParser.getAttributeValue("", ID_NAME);
                            String codeStr = emotionsParser.getAttributeValue("", CODE_NAME);
                            String description = emotionsParser
                                    .getAttributeValue("", DESCRIPTION_NAME);
                            String resourceName = emotionsParser.getAttributeValue("", NAME_NAME);
                            int code = 0;
                            if (idStr != null && !"".equals(idStr)) {
                                code = Integer.parseInt(idStr);
                            }
                            if(codeStr.length() == 5) {
                                codeStr = "\\U000" + codeStr;
                            } else if(codeStr.length() == 4) {
                                codeStr = "\\U0000" + codeStr;
                            }
                            description = START_MARK + description + END_MARK;
                            Emotion tempEmotion = new Emotion(code, codeStr, description, resourceName);
                            mEmotions.add(tempEmotion);
                            mEmotionsResMap.put(description, tempEmotion);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = emotionsParser.next();
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }

    private static final String START_TAG = "emoji";
    private static final String ID_NAME = "id";
    private static final String CODE_NAME = "code";
    private static final String DESCRIPTION_NAME = "description";
    private static final String NAME_NAME = "name";

    /**
     * 获取表情列表
     *
     * @return
     */
    public List<Emotion> getEmotions() {
        return mEmotions;
    }

    public Emotion getEmotion(String emotionDesc) {
        return mEmotionsResMap.get(emotionDesc);
    }
    /**
     * 判断输入内容和经典语录历史记录是否重复,如果不重复,那么就更新消息历史记录。
     * @param content
     * @return
     */
    public boolean isRepeatContent(String content) {
        boolean isRepeat = false;
        for (int k = 0; k < mHistoryChatContents.length; k++) {
            if (content.equals(mHistoryChatContents[k])) {
                isRepeat = true;
                break;
            }
        }
        if (!isRepeat) {
            mHistoryChatContents[(mSendCount++) % 3] = content;
        }

        return isRepeat;
    }

}
