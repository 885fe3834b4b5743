/*
 * A numeric keypad shown as a popup window that edits no text itself. Each key press is sent as an
 * app-local broadcast carrying a one-character "key" extra, and receivers of that action handle
 * the input. The status passed to the constructor picks which of two actions is used. It also
 * decides whether the decimal-point key is greyed out or sends ".".
 */
package com.elderel.wenfex.trading.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elderel.wenfex.elderel.R;

public class KeyboardPopuwindow extends PopupWindow  implements android.view.View.OnClickListener{

  /**
   * 1 selects the first broadcast action and disables the point key; any other value selects the
   * second action, and only 0 lets the point key send.
   */
  private int status = 1;
    private View conentView;
    private Button one, two, three, four, five, six, seven, eight, nine, zero, back, point, close;
    private Context mContext;

    public KeyboardPopuwindow(Activity context,int mstatus) {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      conentView = inflater.inflate(R.layout.keyboard_popup_dialog, null);
      mContext = context;
      status = mstatus;
      WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
      int width = wm.getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
      // 设置弹出窗体的宽
      this.setWidth(width / 2 - 30);
        // 设置弹出窗体的高
      this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);

      // Being focusable and touchable outside lets a touch outside the popup, or the back key,
      // dismiss it. Older platform versions also need the background drawable set below for that
      // dismissal to work.
      this.setOutsideTouchable(true);

      // 刷新状态
      this.update();
      // 实例化一个ColorDrawable颜色为透明
      ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
      // 设置弹出窗体的背景
      this.setBackgroundDrawable(dw);

      one = (Button) conentView.findViewById(R.id.one);
      two = (Button) conentView.findViewById(R.id.two);
      three = (Button) conentView.findViewById(R.id.three);
      four = (Button) conentView.findViewById(R.id.four);
      five = (Button) conentView.findViewById(R.id.five);
      six = (Button) conentView.findViewById(R.id.six);
      seven = (Button) conentView.findViewById(R.id.seven);
      eight = (Button) conentView.findViewById(R.id.eight);
      nine = (Button) conentView.findViewById(R.id.nine);
      point = (Button) conentView.findViewById(R.id.point);
      zero = (Button) conentView.findViewById(R.id.zero);
      back = (Button) conentView.findViewById(R.id.back);
      close = (Button) conentView.findViewById(R.id.close);
      one.setOnClickListener(this);
      two.setOnClickListener(this);
      three.setOnClickListener(this);
      four.setOnClickListener(this);
      five.setOnClickListener(this);
      six.setOnClickListener(this);
      seven.setOnClickListener(this);
      eight.setOnClickListener(this);
      nine.setOnClickListener(this);
      point.setOnClickListener(this);
      zero.setOnClickListener(this);
      back.setOnClickListener(this);
      close.setOnClickListener(this);
      // Grey text marks the point key as inactive for status 1; onClick ignores point presses in
      // that case.
      if(status == 1) {
        point.setTextColor(Color.parseColor("#666666"));
      }else {
        point.setTextColor(Color.WHITE);
      }
    }

    /**
     * The intent is built for every press, but it is sent only from a matching case: a digit, "x"
     * for back, "c" for close or "." for point. The popup does not dismiss itself, even for close.
     */
    @Override
    public void onClick(View v) {
      Intent intent;
      if(status == 1) {
        intent = new Intent("com.elderel.key.board");
      }else {
        intent = new Intent("com.elderel.key.board.pice");
      }
      // setPackage limits delivery to receivers inside this app's package.
      intent.setPackage(mContext.getPackageName());
        switch (v.getId()) {
        case R.id.one:
          intent.putExtra("key","1");
          mContext.sendBroadcast(intent);
            break;
        case R.id.two:
          intent.putExtra("key","2");
          mContext.sendBroadcast(intent);
            break;
        case R.id.three:
          intent.putExtra("key","3");
          mContext.sendBroadcast(intent);
            break;
        case R.id.four:
          intent.putExtra("key","4");
          mContext.sendBroadcast(intent);
            break;
        case R.id.five:
          intent.putExtra("key","5");
          mContext.sendBroadcast(intent);
            break;
        case R.id.six:
          intent.putExtra("key","6");
          mContext.sendBroadcast(intent);
            break;
        case R.id.seven:
          intent.putExtra("key","7");
          mContext.sendBroadcast(intent);
            break;
        case R.id.eight:
          intent.putExtra("key","8");
          mContext.sendBroadcast(intent);
            break;
        case R.id.nine:
          intent.putExtra("key","9");
          mContext.sendBroadcast(intent);
            break;
        case R.id.zero:
          intent.putExtra("key","0");
          mContext.sendBroadcast(intent);
            break;
        case R.id.back:
          intent.putExtra("key","x");
          mContext.sendBroadcast(intent);
            break;

        case R.id.close:
          intent.putExtra("key","c");
          mContext.sendBroadcast(intent);
            break;
        // Only status 0 sends the point; with status 1 or any other value, the press is dropped.
        case R.id.point:
          if(status == 0){
            intent.putExtra("key",".");
            mContext.sendBroadcast(intent);
          }
          break;
        default:
            break;
        }

    }

}
