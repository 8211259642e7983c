/*
 * Text field that completes e-mail addresses: as the user types a name, a dropdown offers that
 * name joined to each domain suffix in the suffixes array. performFiltering cuts the input down to
 * the part from '@' on, and the adapter's filter matches the suffixes against it. getView shows
 * each row as the typed name plus the suffix, and replaceText joins the chosen suffix back onto
 * the name. Leaving the field checks the address against a pattern and shows a toast when it
 * fails.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.lorrera.R;

/**
 * 自定义邮箱自动补全AutoCompleteTextView
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
    private String[] suffixes = new String[]{"@qq.com", "@163.com", "@139.com", "@vip.qq.com"
            , "@vip.sina.com" , "@126.com", "@gmail.com", "@sina.com", "@hotmail.com"
            , "@yahoo.cn", "@sohu.com", "@foxmail.com", "@yeah.net"};

    public EmailAutoCompleteTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        EmailSuffixAdapter adapter = new EmailSuffixAdapter(context, R.layout.register_auto_complete_item, suffixes);

        setAdapter(adapter);//设置Adapter适配器
        setThreshold(1);//它的意思是说 你输入几个字母之后，才会提示匹配

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Regaining focus with text already typed shows the suggestions again without
                // waiting for a keystroke.
                if (hasFocus) {
                    String input = getText().toString();
                    if (!"".equals(input)) {
                        performFiltering(input, 0);
                    }
                } else {
                    EmailAutoCompleteTextView et = (EmailAutoCompleteTextView) v;
                    String email = et.getText() + "";
                    // 验证邮箱的正则表达式
                    String format = "^[a-zA-Z0-9_]+(\\.[a-zA-Z0-9_]+)*@[a-zA-Z0-9]+(\\.[a-zA-Z0-9]+)+$";
                    // An empty field also fails the pattern, so leaving it blank shows the message
                    // too.
                    if (!(email != null && email.matches(format)) && email != null) {
                        Toast.makeText(context, "邮件地址格式不正确", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = text.toString();
        int index = filterText.indexOf("@");
        // Without '@', a name made only of letters, digits and underscores is filtered with "@",
        // which every default suffix starts with, so the whole list appears. Any other input
        // closes the dropdown.
        if (index == -1) {
            if(filterText.matches("^[a-zA-Z0-9_]+$")){
                super.performFiltering("@", keyCode);
            }else {
                //一定要关闭列表下拉框
                this.dismissDropDown();
            }
        } else {
            // From the '@' on, the typed text is the filter prefix: "tom@gm" filters with "@gm"
            // and keeps "@gmail.com".
            filterText = filterText.substring(index);
            super.performFiltering(filterText, keyCode);
        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        String oldText = this.getText() + "";
        int index = oldText.indexOf("@");
        //去掉已输入的邮箱后缀
        if (index != -1) {
            oldText = oldText.substring(0, index);
        }
        text = oldText + text;
        super.replaceText(text);
    }

    private class EmailSuffixAdapter extends ArrayAdapter<String> {

        public EmailSuffixAdapter(Context context, int textViewResourceId,
                                  String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.register_auto_complete_item, null);
            }
            TextView tv = convertView.findViewById(R.id.tv);
            // Each row shows the name typed so far, up to any '@', joined to the suffix. The list
            // therefore reads as whole addresses while the items themselves stay suffixes.
            String e = EmailAutoCompleteTextView.this.getText() + "";
            int index = e.indexOf("@");
            if (index != -1) {
                e = e.substring(0, index);
            }
            tv.setText(e + this.getItem(position));
            return convertView;
        }
    }
    public void setAdapterString(String[] array){
        // A null or empty array leaves the current suffixes and adapter in place.
        if(array!=null && array.length>0){
            suffixes=array;
            setAdapter(new EmailSuffixAdapter(getContext(), R.layout.register_auto_complete_item, suffixes));
        }
    }
}
