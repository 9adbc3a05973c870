/*
 * Presents the reader's extra settings: four on/off switches and a row of five screen-close
 * options that act as a single choice. onCreate first fixes the orientation and inflates the
 * layout. It then binds views through initViews and loads each control from the UserSettings and
 * ReadSettings singletons. Switch changes are written straight back to those stores, and the
 * immersion and fullscreen switches also post an EventBus message. Close-mode taps store a number
 * from 0 to 4, then call refreshCloseModeSelection, which redraws the selection from the stored
 * value rather than from the tapped view.
 */
package com.nornenix.ebook.app.ui.book;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.display.ReadSettings;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.EventType;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.widget.SwitchButton;

import org.greenrobot.eventbus.EventBus;

public class BookMoreSetActivity extends BaseActivity implements SwitchButton.OnCheckedChangeListener {

    /**
     * The five close-mode views work as radio options; exactly one is selected when the stored
     * close mode is 0 to 4, as matched in refreshCloseModeSelection.
     */
    private TextView closeModeSystem;
    private TextView closeModeOne;
    private TextView closeModeTwo;
    private TextView closeModeThree;
    private TextView closeModeKeep;
    /**
     * The switch fields are bound in initViews and are null until it has run in onCreate.
     */
    private SwitchButton flipPageSwitch;
    private SwitchButton immersionReadSwitch;
    private SwitchButton fullscreenClickNextSwitch;
    private SwitchButton fullscreenModeSwitch;

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    protected void onEventCallback(EventMessage eventMessage) {

    }

    @Override
    protected boolean isSwipeBackEnable() {
        // Swipe-back is allowed only while the reader is in portrait, the same condition under
        // which onCreate leaves the orientation alone.
        return UserSettings.getInstance().isPortrait();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is requested before the layout is set, so the page opens in landscape when
        // the reader is not in portrait mode.
        if (!UserSettings.getInstance().isPortrait()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_book_more_set);
        // Views must be bound first; the setChecked calls below would hit null fields otherwise.
        initViews();
        flipPageSwitch.setChecked(UserSettings.getInstance().isFlipPage());
        fullscreenClickNextSwitch.setChecked(UserSettings.getInstance().isFullscreenClickNext());
        fullscreenModeSwitch.setChecked(UserSettings.getInstance().isFullscreenMode());
        // The immersion row stays hidden unless the feature is enabled, and immersionReadSwitch
        // then keeps its layout default.
        if (ReadSettings.isImmersionEnabled()){
            RelativeLayout immersionLayout = findViewById(R.id.activity_immersion_read_layout);
            immersionLayout.setVisibility(View.VISIBLE);
            immersionLayout.setOnClickListener(closeModeListener);
            immersionReadSwitch.setChecked(ReadSettings.isImmersionRead());
        }
        // Marks the stored close mode on first display.
        refreshCloseModeSelection();
    }

    /**
     * Binds every view field and attaches the listeners. closeModeListener is already non-null
     * here because field initializers run during construction, before onCreate.
     */
    private void initViews() {
        // Every '>' character is stripped from the title string before it is shown.
        initTopBarOnlyTitle(R.id.book_more_set_actionbar, ResourceUtils.getString(R.string.book_menu_more_set_txt).replaceAll(">", ""));
        closeModeSystem = findViewById(R.id.activity_screen_close_mode_system);
        closeModeOne = findViewById(R.id.activity_screen_close_mode_one);
        closeModeTwo = findViewById(R.id.activity_screen_close_mode_two);
        closeModeThree = findViewById(R.id.activity_screen_close_mode_three);
        closeModeKeep = findViewById(R.id.activity_screen_close_mode_keep);
        closeModeSystem.setOnClickListener(closeModeListener);
        closeModeOne.setOnClickListener(closeModeListener);
        closeModeTwo.setOnClickListener(closeModeListener);
        closeModeThree.setOnClickListener(closeModeListener);
        closeModeKeep.setOnClickListener(closeModeListener);
        flipPageSwitch = findViewById(R.id.cb_volume_flip_page);
        flipPageSwitch.setOnCheckedChangeListener(this);
        immersionReadSwitch = findViewById(R.id.cb_immersion_read);
        immersionReadSwitch.setOnCheckedChangeListener(this);
        fullscreenClickNextSwitch = findViewById(R.id.cb_fullscreen_click_next);
        fullscreenClickNextSwitch.setOnCheckedChangeListener(this);
        fullscreenModeSwitch = findViewById(R.id.cb_fullscreen_mode);
        fullscreenModeSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        // Each case stores the new value and sets the switch's selected state to the opposite of
        // its checked state.
        switch (buttonView.getId()){
            case R.id.cb_volume_flip_page:
                flipPageSwitch.setSelected(!isChecked);
                UserSettings.getInstance().setFlipPage(isChecked);
                break;
            case R.id.cb_immersion_read:
                immersionReadSwitch.setSelected(!isChecked);
                ReadSettings.setImmersionRead(isChecked);
                // Immersion and fullscreen changes both post with the same type string; receivers
                // tell them apart by the EventType data.
                EventMessage eventMessage = new EventMessage<>();
                eventMessage.setType("BOOKREAD_IMMERSION_READ");
                eventMessage.setData(EventType.immersionRead);
                EventBus.getDefault().post(eventMessage);
                break;
            case R.id.cb_fullscreen_click_next:
                fullscreenClickNextSwitch.setSelected(!isChecked);
                UserSettings.getInstance().setFullscreenClickNext(isChecked);
                break;
            case R.id.cb_fullscreen_mode:
                fullscreenModeSwitch.setSelected(!isChecked);
                UserSettings.getInstance().setFullscreenMode(isChecked);
                EventMessage fullscreenEvent = new EventMessage<>();
                fullscreenEvent.setType("BOOKREAD_IMMERSION_READ");
                fullscreenEvent.setData(EventType.fullscreenMode);
                EventBus.getDefault().post(fullscreenEvent);
                break;
        }
    }

    /**
     * Each case writes only when the tapped option is not already selected, so tapping the current
     * choice changes nothing. Example: tapping closeModeTwo while closeModeOne is selected stores
     * 2, and the refresh then clears closeModeOne and selects closeModeTwo. Views with any other
     * id, including the immersion row, fall to default and do nothing.
     */
    private SafeClickListener closeModeListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.activity_screen_close_mode_system:
                    if (!closeModeSystem.isSelected()){
                        UserSettings.getInstance().setCloseMode(0);
                        refreshCloseModeSelection();
                    }
                    break;
                case R.id.activity_screen_close_mode_one:
                    if (!closeModeOne.isSelected()){
                        UserSettings.getInstance().setCloseMode(1);
                        refreshCloseModeSelection();
                    }
                    break;
                case R.id.activity_screen_close_mode_two:
                    if (!closeModeTwo.isSelected()){
                        UserSettings.getInstance().setCloseMode(2);
                        refreshCloseModeSelection();
                    }
                    break;
                case R.id.activity_screen_close_mode_three:
                    if (!closeModeThree.isSelected()){
                        UserSettings.getInstance().setCloseMode(3);
                        refreshCloseModeSelection();
                    }
                    break;
                case R.id.activity_screen_close_mode_keep:
                    if (!closeModeKeep.isSelected()){
                        UserSettings.getInstance().setCloseMode(4);
                        refreshCloseModeSelection();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears all five options first, then selects the one matching the stored value: 0 is the
     * system option, 1 to 3 the numbered ones, 4 the keep option. Any other stored value leaves
     * all five unselected.
     */
    private void refreshCloseModeSelection(){
        closeModeSystem.setSelected(false);
        closeModeOne.setSelected(false);
        closeModeTwo.setSelected(false);
        closeModeThree.setSelected(false);
        closeModeKeep.setSelected(false);
        int closeMode = UserSettings.getInstance().getCloseMode();
        switch (closeMode){
            case 0:
                closeModeSystem.setSelected(true);
                break;
            case 1:
                closeModeOne.setSelected(true);
                break;
            case 2:
                closeModeTwo.setSelected(true);
                break;
            case 3:
                closeModeThree.setSelected(true);
                break;
            case 4:
                closeModeKeep.setSelected(true);
                break;
        }
    }



}
