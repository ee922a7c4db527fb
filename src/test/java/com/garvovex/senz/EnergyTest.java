/*
 * Walks the energy screens of the Home house. It sets the device minutes on the server before
 * login and opens the energy list from the house button. A room then shows its graph, and the
 * week, month and year tabs are switched. The graph is checked through its three y-axis hour
 * labels, which always sit at the top, two thirds and one third (6 4 2, 105 70 35, 9 6 3).
 */
package com.garvovex.senz;

import android.graphics.Path;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvovex.senz.fragment.FrgEnergyGraph;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Drawn as the start draws, so that texts have their widths. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnergyTest extends HomeSteps {
    @Test
    public void showsARoomsUsageByWeekMonthAndYear() {
        set(FrgEnergyGraph.class, "mode", Data.Fetch.ENERGY_WEEK);
        // Bathroom reports 200 minutes and Kitchen 500 for every slot, so their labels differ as 6
        // 4 2 against 9 6 3.
        Arrays.fill((int[]) field(device("BAT1003"), "minutes"), 200);
        Arrays.fill((int[]) field(device("KIT1002"), "minutes"), 500);
        logInAnna(0);
        swipePage(1);
        tapHouseButton(HOME, R.id.house_energy_btn);
        waitFor(() -> view(R.id.energy_list) != null);
        assertEquals(Arrays.asList("Living room", "Kitchen", "Bathroom", "Bedroom"), texts(view(R.id.energy_list)));

        // Row 2 is the Bathroom, in the list order checked above.
        clickItem((ListView) view(R.id.energy_list), 2);
        waitFor(() -> hours().equals("6 4 2"));
        assertFalse(((Path) field(view(R.id.energy_graph), "path")).isEmpty());
        // The tab widths are only set once a frame has been drawn, so drawFrame has to run before
        // they are checked.
        drawFrame();
        // The week, month and year tabs are as wide as the strips drawn behind them.
        ViewGroup tabs = (ViewGroup) view(R.id.energy_segment_tab);
        for (int i = 0; i < tabs.getChildCount(); i++)
            assertEquals(tabs.getWidth() / 3f, tabs.getChildAt(i).getWidth(), 1);
        click(R.id.graph_year_btn);
        waitFor(() -> hours().equals("105 70 35"));
        click(R.id.graph_month_btn);
        waitFor(() -> hours().equals("6 4 2"));

        back();
        // Row 1 is the Kitchen, checked by the name shown on its graph.
        clickItem((ListView) view(R.id.energy_list), 1);
        assertEquals("Kitchen", ((TextView) view(R.id.energy_name)).getText().toString());
        waitFor(() -> hours().equals("9 6 3"));
    }

    /** The hour labels of the graph's y axis, top to bottom. */
    private String hours() {
        return ((TextView) view(R.id.left_top)).getText() + " " + ((TextView) view(R.id.left_middle)).getText() + " " + ((TextView) view(R.id.left_bottom)).getText();
    }
}
