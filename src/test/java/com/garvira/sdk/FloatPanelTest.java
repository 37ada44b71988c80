package com.garvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.garvira.sdk.view.FloatView;

import org.junit.Test;

/** Jobs 3 and 4: the floating ball and the float panel. */
public class FloatPanelTest extends SdkTestCase {

    private View ball() {
        FloatView floatView = FloatView.getInstance(game);
        return ((ViewGroup) floatView.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void tabsSwitchPages() {
        enterGame();
        sdk.showFloatingView(game);
        FloatView floatView = FloatView.getInstance(game);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        ball().performClick();
        idle();
        assertEquals(View.GONE, floatView.getVisibility());
        View panel = fragmentView(game);
        waitFor(() -> find(panel, "猪猪币：100.00") != null);
        click(panel, "开服");
        waitFor(() -> find(panel, "双线1服") != null);
        click(panel, "礼包");
        waitFor(() -> find(panel, "新手礼包") != null);
        click(panel, "消息");
        waitFor(() -> find(panel, "新手攻略：快速升级") != null);
        click(panel, "客服");
        assertNotNull(find(panel, "客服中心"));
        click(panel, "收起");
        assertEquals(View.VISIBLE, floatView.getVisibility());
    }
}
