/*
 * Builds rows of an editing panel in code and appends each one to a parent view group as soon as
 * it is built, so call order sets on-screen order. Most builders inflate a row layout, fill its
 * icon and title, attach click handlers that report through one of the small listener interfaces,
 * and return a View array whose first element is the row and whose other elements are the views
 * the caller updates later. The divider and title helpers add plain views sized with LinearLayout
 * parameters and dp margins.
 */
package com.draterel.leiden.controller.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.draterel.leiden.R;
import com.draterel.leiden.custom.view.LongPressTimeTextView;
import com.draterel.leiden.custom.view.SingleLineOmissionTextView;
import com.draterel.leiden.utils.DialogUtils;

public class ViewUtils {
    /**
     * Adds the title text and then a full-width divider with no margins, so a title always sits
     * directly above a line.
     */
    public static void createTitle(Context context, ViewGroup parent, String title){
        TextView textView=new TextView(context);
        textView.setText(title);
        textView.setTextColor(Color.parseColor("#333333"));
        // setTextSize with a bare number is in sp, while the margins below are dp converted by
        // SizeUtils.
        textView.setTextSize(16);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin= SizeUtils.dp2px(30);
        params.bottomMargin=SizeUtils.dp2px(10);
        parent.addView(textView,params);
        createLine(context,parent,0,0);
    }

    /**
     * imageview - tv - imageview(开关)
     * @param context
     * @param parent
     * @param src
     * @param title
     * @param show
     * @param openAndCloseChangeListener
     * @return
     */
    public static View[] createTwoView(Context context, final ViewGroup parent, int src, String title, boolean show, final OpenAndCloseChangeListener openAndCloseChangeListener){
        LayoutInflater inflater=LayoutInflater.from(context);
        // Inflating with the parent but without attaching keeps the layout parameters from the
        // XML; the row is then added explicitly.
        final View layout=inflater.inflate(R.layout.edit_arr_two,parent,false);
        parent.addView(layout);
        ImageView imageView=layout.findViewById(R.id.iv);
        TextView textView=layout.findViewById(R.id.tv_1);
        final ImageView contentIV=layout.findViewById(R.id.iv_1);
        handImageId(src,imageView );
        textView.setText(title);
        if (!show){
            contentIV.setImageResource(R.drawable.close);
        }
        // The tag holds the switch state as a Boolean and is set before the handler exists, so the
        // cast in onClick never meets null. A click anywhere on the row flips the tag and passes
        // the new state to the listener but leaves the image unchanged; the image is only set
        // here, for an initial off state.
        contentIV.setTag(show);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean tag = !(boolean) contentIV.getTag();
                contentIV.setTag(tag);
                if (openAndCloseChangeListener!=null){
                    openAndCloseChangeListener.change(tag);
                }
            }
        });
        // Index 0 is the row, index 1 the switch image whose tag carries the state.
        return new View[]{layout,contentIV};
    }

    /**
     * imageview - tv - tv
     * @param context
     * @param parent
     * @param src
     * @param title
     * @param content
     * @return
     */
    public static View[] createOneView(Context context, final ViewGroup parent, int src, final String title, final String content, DialogUtils.InputCallBackListener inputCallBackListener){
        // -1 is passed as the type when the caller gives none.
        return createOneView(context,parent,src,title,content,-1,inputCallBackListener);
    }
    public static View[] createOneView(Context context, final ViewGroup parent, int src, final String title, final String content, final int type, final DialogUtils.InputCallBackListener inputCallBackListener){
        LayoutInflater inflater=LayoutInflater.from(context);
        View layout=inflater.inflate(R.layout.edit_arr_one,parent,false);
        parent.addView(layout);
        ImageView imageView=layout.findViewById(R.id.iv);
        TextView titleTV=layout.findViewById(R.id.tv_1);
        final TextView contentTV=layout.findViewById(R.id.tv_2);

        handImageId(src,imageView);
        titleTV.setText(title);
        // The input dialog opens with the tag, not the shown text; with null content the tag stays
        // unset and the dialog gets null. A caller changing the returned contentTV text must also
        // update its tag, or the dialog keeps the old value.
        if (content!=null){
            contentTV.setText(content);
            contentTV.setTag(content);
        }
        // Without a callback the row gets no click handler and only displays.
        if(inputCallBackListener!=null) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) contentTV.getTag();
                    DialogUtils.showInputDialog(title, tag, type, inputCallBackListener);
                }
            });
        }

        return new View[]{layout,contentTV};
    }

    /**
     * imageview, tv, 多个可点击 tv
     * @param context
     * @param parent
     * @param title
     * @param src
     * @param contents
     * @param clickIndexCallBackListener
     * @return
     */
    public static View[] createThreeView(Context context, ViewGroup parent,String title,int src,String[] contents,final ClickIndexCallBackListener clickIndexCallBackListener){
        LayoutInflater inflater=LayoutInflater.from(context);
        LinearLayout layout= (LinearLayout) inflater.inflate(R.layout.edit_arr_three,parent,false);
        parent.addView(layout);

        ImageView imageView=layout.findViewById(R.id.iv);
        TextView titleTV=layout.findViewById(R.id.tv_1);

        handImageId(src,imageView);
        titleTV.setText(title);
        // Slot 0 is the row and contents[i] lands in slot i + 1; an empty contents array gives
        // just the row.
        View[] views=new View[contents.length+1];
        views[0]=layout;
        for (int i = 0; i < contents.length; i++) {
            final int index=i;
            String content=contents[i];

            final SingleLineOmissionTextView textView=new SingleLineOmissionTextView(context);
            // The tag is the zero-based position in contents; onClick reads it back from the
            // clicked view and passes it on.
            textView.setTag(index);
            textView.setTextColor(context.getResources().getColor(R.color.title));
            textView.setBackgroundResource(R.drawable.edit_tv_border);
            textView.setGravity(Gravity.CENTER);
            textView.setText(content);
            // Unlike createSixView's fixed 50×20 dp box, these tabs only have a minimum size and
            // grow with their text.
            textView.setPadding(SizeUtils.dp2px(7),SizeUtils.dp2px(3),SizeUtils.dp2px(7),SizeUtils.dp2px(3));
            textView.setMinWidth(SizeUtils.dp2px(50));
            textView.setMinHeight(SizeUtils.dp2px(20));
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity= Gravity.CENTER_VERTICAL;
            params.rightMargin=SizeUtils.dp2px(10);
            views[index+1]=textView;
            layout.addView(textView,params);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at click time, so a null listener leaves the tabs
                    // clickable but silent.
                    if (clickIndexCallBackListener !=null){
                        int index= (int) v.getTag();
                        clickIndexCallBackListener.click(index);
                    }
                }
            });

        }

            return views;
        }

    /**
     * Linear layout - 多个tv
     * @param context
     * @param parent
     * @param contents
     * @param clickIndexCallBackListener
     * @return
     */
    public static View[] createFourView(Context context,ViewGroup parent,String[] contents,final ClickIndexCallBackListener clickIndexCallBackListener){
        LayoutInflater inflater=LayoutInflater.from(context);
        // Same slot layout as createThreeView, but plain TextViews with white text and a fixed 22
        // dp height, placed in the row without an icon or title.
        LinearLayout layout= (LinearLayout) inflater.inflate(R.layout.edit_arr_four,parent,false);
        parent.addView(layout);
        View[] views=new View[contents.length+1];
        views[0]=layout;
        for (int i = 0; i < contents.length; i++) {
            final int index=i;
            String content=contents[i];

            final TextView textView=new TextView(context);
            textView.setText(content);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.edit_tv_four_background_select);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setTag(index);
            textView.setPadding(SizeUtils.dp2px(10),0,SizeUtils.dp2px(10),0);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,SizeUtils.dp2px(22));
            params.gravity= Gravity.CENTER_VERTICAL;
            params.rightMargin=SizeUtils.dp2px(10);
            views[i+1]=textView;
            layout.addView(textView,params);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickIndexCallBackListener !=null){
                        // The captured textView is the same view as v, so its tag gives the same
                        // index.
                        int index= (int) textView.getTag();
                        clickIndexCallBackListener.click(index);
                    }
                }
            });

        }
        return views;

    }

    /**
     * imageview,tv,lptv,tv,lptv
     * @param context
     * @param parent
     * @param src
     * @param title
     * @param content
     * @param addListener
     * @param lessListener
     * @return
     */
    public static View[] createFiveView(Context context,ViewGroup parent,int src,String title,String content, final LongPressTimeTextView.LongPressOperation addListener, final LongPressTimeTextView.LongPressOperation lessListener){
        LayoutInflater inflater=LayoutInflater.from(context);
        // Unlike the other builders, this row is filled first and added to the parent afterwards;
        // the returned array holds only the row and the value text, not the two long-press views.
        View layout=inflater.inflate(R.layout.edit_arr_five,parent,false);
        ImageView imageView=layout.findViewById(R.id.iv);
        TextView titleTV=layout.findViewById(R.id.tv_1);
        TextView contentTV=layout.findViewById(R.id.tv_2);
        LongPressTimeTextView addTv=layout.findViewById(R.id.lpttv_add);
        LongPressTimeTextView lessTV=layout.findViewById(R.id.lpttv_less);
        handImageId(src,imageView);
        titleTV.setText(title);
        if (content!=null) {
            // Null content leaves the layout's own text in place.
            contentTV.setText(content);
        }
        parent.addView(layout);
        addTv.setLongPressOperation(addListener);
        lessTV.setLongPressOperation(lessListener);
        return new View[]{layout,contentTV};
    }
    private static void handImageId(int src, ImageView imageView) {
        // -1 selects the default row icon; any other value is used directly as a drawable resource
        // id.
        if (src==-1){
            src=R.drawable.edit_arr_currency;
        }
        imageView.setImageResource(src);
    }

    /**
     * Linear layout - 多个固定大小的 tv
     * @param context
     * @param parent
     * @param contents
     * @param clickIndexCallBackListener
     * @return
     */
    public static View[] createSixView(Context context,ViewGroup parent,String[] contents,final ClickIndexCallBackListener clickIndexCallBackListener){
        LayoutInflater inflater=LayoutInflater.from(context);
        LinearLayout layout= (LinearLayout) inflater.inflate(R.layout.edit_arr_six,parent,false);
        parent.addView(layout);
        View[] views=new View[contents.length+1];
        views[0]=layout;
        for (int i = 0; i < contents.length; i++) {
            final int index=i;
            String content=contents[i];

            final SingleLineOmissionTextView textView=new SingleLineOmissionTextView(context);
            textView.setTag(index);
            textView.setTextColor(context.getResources().getColor(R.color.title));
            textView.setBackgroundResource(R.drawable.edit_tv_border);
            textView.setGravity(Gravity.CENTER);
            textView.setText(content);
            // Every tab gets the same fixed 50×20 dp box whatever its text length.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(SizeUtils.dp2px(50),SizeUtils.dp2px(20));
            params.gravity= Gravity.CENTER_VERTICAL;
            params.rightMargin=SizeUtils.dp2px(10);
            views[index+1]=textView;
            layout.addView(textView,params);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickIndexCallBackListener !=null){
                        int index= (int) v.getTag();
                        clickIndexCallBackListener.click(index);
                    }
                }
            });

        }

        return views;
    }
    public static View createLine(Context context,ViewGroup parent){
        // The default divider is indented 45 dp, with no bottom margin.
        return createLine(context,parent,45,0);
    }

    public static View createLine(Context context,ViewGroup parent,int marginLeft,int marginBottom){
        View line=new View(context);
        line.setBackgroundColor(Color.parseColor("#CCCCCC"));
        // Full width and 0.5 dp high; marginLeft and marginBottom are taken in dp and converted
        // here.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,SizeUtils.dp2px(0.5f));
        params.leftMargin=SizeUtils.dp2px(marginLeft);
        params.bottomMargin=SizeUtils.dp2px(marginBottom);
        parent.addView(line,params);
        return line;
    }

    /**
     * Adds a line, a 10 dp light band and another line, in that order, since each addView appends
     * after the previous view.
     */
    public static void createLargeLine(Context context, ViewGroup parent) {
        createLine(context,parent,0,0);
        View space=new View(context);
        space.setBackgroundColor(Color.parseColor("#F1F4F8"));
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,SizeUtils.dp2px(10));
        parent.addView(space,params);
        createLine(context,parent,0,0);
    }

    /**
     * Receives the zero-based position in the contents array given to the builder.
     */
    public interface ClickIndexCallBackListener{
        void click(int index);
    }

    public interface  CallContentListener{
        void contentChange();
    }

    /**
     * Receives the switch state after the toggle.
     */
    public interface OpenAndCloseChangeListener{
        void change(boolean status);
    }

}
