/*
 * Language picker with three choices: system, Chinese and English. A check icon on the right of a
 * button marks the current choice. initView places the icon from the "morelang" preference. Clicks
 * move the icon and record selectedLanguage, but they apply nothing. The save button passes the
 * choice to changeLanguage. It maps the choice to an I18nUtils code (system 0, English 1, Chinese
 * 2), hands that to switchLanguage and stores the name under "morelang". switchLanguage applies
 * and saves a changed locale and returns home; for an unchanged one it only saves and opens
 * LoginActivity.
 */
package com.meltatec.crm.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.meltatec.crm.R;
import com.meltatec.crm.base.BaseActivity;

import app.util.I18nUtils;
import app.util.PrefsUtils;
import app.util.StatusBarUtil;

public class MoreLanguage extends BaseActivity implements View.OnClickListener {

    public Button systemButton;
    public Button chineseButton;
    public Button englishButton;
    /**
     * Stays empty until a language button is clicked; saving while empty opens LoginActivity and
     * changes nothing.
     */
    public String selectedLanguage = "";
    public Drawable selectedIcon;
    public Button saveButton;

    @Override
    public void initData() {
    }
    @Override
    public void initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.status_text);
        StatusBarUtil.setStatusBarMode(this, true, false);
        findViewById(R.id.iv_back).setOnClickListener(this);
        saveButton = findViewById(R.id.save_lang);
        saveButton.setOnClickListener(this);
        systemButton = findViewById(R.id.system);
        systemButton.setOnClickListener(this);
        chineseButton = findViewById(R.id.chinese);
        chineseButton.setOnClickListener(this);
        englishButton = findViewById(R.id.english);
        englishButton.setOnClickListener(this);
        selectedIcon = getResources().getDrawable(R.drawable.ic_selected); // 获取图标
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // first or the icon has zero size.
        selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());//设置图标大小

        // An empty value, meaning nothing saved yet, is treated as "system"; any other unknown
        // value marks no button.
        String holdLang = PrefsUtils.getString("morelang");
        switch (holdLang) {
            case "":
            case "system":
                systemButton.setCompoundDrawables(null, null, selectedIcon,null); // 在右侧添加图标
                break;
            case "chinese":
                chineseButton.setCompoundDrawables(null, null, selectedIcon,null); // 在右侧添加图标
                break;
            case "english":
                englishButton.setCompoundDrawables(null, null, selectedIcon,null); // 在右侧添加图标
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_more_language;
    }

    /**
     * The stored name is written after switchLanguage has already started its navigation, so
     * initView on the next visit sees the new choice.
     */
    public void changeLanguage(String value) {
        switch (value) {
            case "system":
                systemButton.setCompoundDrawables(null, null, selectedIcon,null); // 在右侧添加图标
                switchLanguage(0);
                PrefsUtils.put("morelang","system");
                break;
            case "chinese":
                chineseButton.setCompoundDrawables(null, null, selectedIcon,null); // 在右侧添加图标
                // Chinese maps to 2 and English to 1; system uses 0.
                switchLanguage(2);
                PrefsUtils.put("morelang","chinese");
                break;
            case "english":
                englishButton.setCompoundDrawables(null, null, selectedIcon,null); // 在右侧添加图标
                switchLanguage(1);
                PrefsUtils.put("morelang","english");
                break;
            // Reached when save is pressed before any language click; no locale or preference
            // changes.
            case "":
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    public final void switchLanguage(int value) {
        // Only a real change re-applies the locale and returns home; the same language still gets
        // saved and then goes to LoginActivity.
        if (!I18nUtils.isSameLanguage(this, value)) {
            I18nUtils.applyLocale(this, value);
            I18nUtils.saveLanguage(this, value);

            /* 应用新语言，然后返回主页 */
            I18nUtils.returnToHome(this);
        } else {
            /* 保存语言类型，然后打开登录页面 */
            I18nUtils.saveLanguage(this, value);
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // Each language click marks its own button and clears the other two, so one icon shows at
        // a time; the choice is applied only by save_lang.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.system:
                selectedLanguage = "system";
                systemButton.setCompoundDrawables(null, null, selectedIcon,null); // 在右侧添加图标
                chineseButton.setCompoundDrawables(null, null, null,null); // 清除右侧图标
                englishButton.setCompoundDrawables(null, null, null,null); // 清除右侧图标
                break;
            case R.id.chinese:
                selectedLanguage = "chinese";
                chineseButton.setCompoundDrawables(null, null, selectedIcon,null); // 在右侧添加图标
                systemButton.setCompoundDrawables(null, null, null,null); // 清除右侧图标
                englishButton.setCompoundDrawables(null, null, null,null); // 清除右侧图标
                break;
            case R.id.english:
                selectedLanguage = "english";
                englishButton.setCompoundDrawables(null, null, selectedIcon,null); // 在右侧添加图标
                chineseButton.setCompoundDrawables(null, null, null,null); // 清除右侧图标
                systemButton.setCompoundDrawables(null, null, null,null); // 清除右侧图标
                break;
            case R.id.save_lang:
                changeLanguage(selectedLanguage);
                break;
        }
    }
}
