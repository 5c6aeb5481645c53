/*
 * Shows the current nickname in a white header row with an edit icon, above an inflated edit panel
 * that starts hidden. The constructor reads the saved nick through NickNameBusiness.
 * showNickEditLayout reveals the panel, and the OK button checks the input, then either saves a
 * changed nick or posts a NickNameEvent for an unchanged one. setNick updates both the header and
 * the edit box and hides the panel.
 */
package com.mellario.barrage.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellario.barrage.MainActivity;
import com.mellario.barrage.event.NickNameEvent;
import com.mellario.barrage.load.biz.NickNameBusiness;
import com.mellario.barrage.network.NetworkMonitor;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.util.DensityUnits;
import com.mellario.opensky.barrage.R;

import de.greenrobot.event.EventBus;

public class MenuNickEditLayout extends LinearLayout {

    private RelativeLayout nicklayout = null;
    private Button btnOK;
    EditText edtNick = null;
    TextView textView;

    /**
     * Kept so the OK handler can save through the same object.
     */
    NickNameBusiness nickBiz;

    public MenuNickEditLayout(Context context) {
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);

        LinearLayout ll = new LinearLayout(context);
        ll.setGravity(Gravity.CENTER);
        ll.setBackgroundColor(Color.WHITE);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.menu_nick_edit, 0);
        textView.setCompoundDrawablePadding(DensityUnits.dip.toPx(8));
        // The header row is a fixed 80 dp tall. Its width wraps the text and icon.
        ll.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUnits.dip.toPx(80)));

        this.addView(ll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 昵称设置的控件

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the size comes from the params passed to addView below.
        nicklayout = (RelativeLayout) inflater.inflate(R.layout.edit_nick_menu, null);
        this.addView(nicklayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        edtNick = (EditText) nicklayout.findViewById(R.id.edt_nick);
        btnOK = (Button) nicklayout.findViewById(R.id.btn_nick_ok);
        btnOK.setOnClickListener(okClickListener);

        // Hidden until showNickEditLayout is called.
        nicklayout.setVisibility(View.GONE);

        nickBiz = new NickNameBusiness();
        String nick = nickBiz.queryMyNickFromLocal();
        // With no saved nick the header shows a prompt and the edit box is left empty.
        if (TextUtils.isEmpty(nick)) {
            textView.setText(R.string.make_a_nick);
        } else {
            textView.setText(nick);
            edtNick.setText(nick);
        }
    }

    View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String myName = edtNick.getText().toString();
            // The trimmed length must be 2 to 12. "  a " trims to length 1 and is rejected. A
            // 13-character name is also rejected.
            if (myName == null || myName.trim().length() <= 1
                    || myName.trim().length() >= 13) {
                Toast.makeText(getContext(), R.string.input_true_nick,
                        Toast.LENGTH_SHORT).show();
            } else {
                if (NetworkMonitor.getInstance().getNetworkType() == -1) {
                    AppUtils.showNoNetworkTip();
                } else {
                    // The progress dialog appears only when the layout sits in MainActivity.
                    if (v.getContext() instanceof MainActivity)
                        ((MainActivity) v.getContext()).showNickProgressDialog();
                    // Compares the untrimmed input with the header text, which holds the last nick
                    // set or loaded.
                    if (!myName.equals(textView.getText().toString())) {
                        // Saves the raw edit text, so leading and trailing spaces are kept.
                        nickBiz.saveMyNick(edtNick.getText().toString());
                    } else {
                        // An unchanged name is not saved again. An event carrying it is posted
                        // instead.
                        EventBus.getDefault().post(
                                new NickNameEvent(1, true, myName));
                    }
                }
            }
        }
    };

    public boolean getNickEditShown() {
        return nicklayout.getVisibility() == View.VISIBLE;
    }

    public void hideEditInputKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit box's window token, so it acts on the keyboard opened for that field.
        inputMethodManager.hideSoftInputFromWindow(edtNick.getWindowToken(), 0);
    }

    public void hideNickEditLayout() {
        nicklayout.setVisibility(View.GONE);
        hideEditInputKeyboard();
    }

    /**
     * Unlike hideNickEditLayout, this leaves the keyboard as it is.
     */
    public void setNick(String nick) {
        textView.setText(nick);
        edtNick.setText(nick);
        nicklayout.setVisibility(View.GONE);
    }

    public void showNickEditLayout() {
        nicklayout.setVisibility(View.VISIBLE);
    }
}
