/*
 * Shows a failed spot check, reusing ResultYesActivity's layout and save and changing only the
 * status text.
 */
package com.gardanex.livingdetect.view;

/**
 * 抽检未通过，与通过页共用布局和保存逻辑
 */
public class ResultNoActivity extends ResultYesActivity {

    @Override
    protected String getResultText() {
        return "抽检未通过：" + attendance.getErrorMsg();
    }
}
