/*
 * Shows a reward dialog, which a touch outside does not close, with a localized title and button
 * text; its message is a localized prefix joined to the text given to the constructor, and both
 * the button and the close icon dismiss it.
 */
package com.ew.sdk.task.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.task.manager.TaskLanguageManager;

public class TaskRewardsMsgDialog extends Dialog implements View.OnClickListener {
    public String mMsg;
    public TextView tvRewardsMsg;

    public TaskRewardsMsgDialog(Context context, int theme, String msg) {
        super(context, theme);
        this.mMsg = msg;
    }

    private void doLogin() {
        if (tvRewardsMsg != null) {
            // Example: with a prefix "Earned: " and a message "10 coins" the text is "Earned: 10
            // coins"; no separator is added here.
            String rewardsMsg = TaskLanguageManager.getInstance().matchEarnRewardsLang() + mMsg;
            tvRewardsMsg.setText(rewardsMsg);
        }
    }

    private void initView() {
        TextView tvButton = findViewById(R.id.ew_tvButton);
        TextView tvCongratulations = findViewById(R.id.ew_tv_congratulations);
        ImageView ivClose = findViewById(R.id.ew_ivClose);
        tvRewardsMsg = findViewById(R.id.ew_tv_rewards_msg);

        if (tvCongratulations != null) {
            tvCongratulations.setText(TaskLanguageManager.getInstance().matchCongratulationLang());
        }

        if (tvButton != null) {
            tvButton.setText(TaskLanguageManager.getInstance().matchGotItLang());
            tvButton.setOnClickListener(this);
        }

        // ivClose is dereferenced without a check, so the layout must contain ew_ivClose.
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // Both ids dismiss and drop the text reference; any other id does nothing.
        if (id == R.id.ew_tvButton) {
            dismiss();
            if (tvRewardsMsg == null) {
                return;
            }
            tvRewardsMsg = null;
        } else if (id == R.id.ew_ivClose) {
            dismiss();
            if (tvRewardsMsg == null) {
                return;
            }
            tvRewardsMsg = null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ew_rewardsmsg_dialog);
        setCanceledOnTouchOutside(false);
        // initView must run before doLogin, which writes to tvRewardsMsg only after initView has
        // looked it up.
        initView();

        doLogin();
    }
}
