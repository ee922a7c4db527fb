/*
 * Configures houses from the house configuration screen. It moves a room between houses, adds a
 * house, renames it and deletes it. After each step it checks the account's groups on the server
 * and the pages and dots on screen. Only a house without rooms shows a delete button.
 */
package com.garvovex.senz;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HouseConfigTest extends HomeSteps {
    @Test
    public void addsRenamesDeletesHousesAndMovesRooms() {
        logInAnna(1);
        click(R.id.topbar_right_btn);
        waitForText(string(R.string.house_configuration_title));

        // Lounge moves from the Cottage to Home
        clickItem(roomList(COTTAGE), 0);
        // Row 0 of the house prompt is Home, so the Lounge (COT2001) joins Home's serial numbers.
        clickItem((ListView) view(R.id.alert_list), 0);
        click(R.id.alert_button);
        waitFor(() -> house("Home").get("SerialNumbers").toString().contains("COT2001"));
        waitFor(() -> rooms(HOME).contains("Lounge") && !rooms(COTTAGE).contains("Lounge"));

        click(R.id.topbar_right_btn);
        assertTrue(texts().contains(string(R.string.alert_add_house)));
        click(R.id.alert_ok);
        // OK with no name typed closes the prompt without adding a house. The count of 3 below
        // includes Garage alone.
        assertNull(view(R.id.alert_input));
        click(R.id.topbar_right_btn);
        type(R.id.alert_input, "Garage");
        // Colour cell 3 is stored as "#95C11F".
        clickItem((GridView) view(R.id.alert_colors), 3);
        click(R.id.alert_ok);
        waitFor(() -> house("Garage") != null);
        assertEquals("#95C11F", house("Garage").get("GroupColor").getAsString());
        assertEquals(3, server.account("anna@example.com").getAsJsonArray("Groups").size());
        waitFor(() -> header().equals("Garage"));
        waitFor(() -> field(view(R.id.dotline), "dotCount").equals(3));

        tap(view(R.id.group_configuration_change_text));
        assertTrue(texts().contains(string(R.string.alert_edit_house)));
        type(R.id.alert_input, "Shed");
        // Colour cell 6 is stored as "#009FE3".
        clickItem((GridView) view(R.id.alert_colors), 6);
        click(R.id.alert_ok);
        waitFor(() -> house("Shed") != null && house("Shed").get("GroupColor").getAsString().equals("#009FE3"));
        waitFor(() -> header().equals("Shed"));

        // Only an empty house can be deleted
        assertEquals(View.INVISIBLE, page(HOME).findViewById(R.id.house_delete_btn).getVisibility());
        int shed = house("Shed").get("GroupId").getAsInt();
        tap(page(shed).findViewById(R.id.house_delete_btn));
        waitFor(() -> house("Shed") == null);
        waitFor(() -> field(view(R.id.dotline), "dotCount").equals(2));
        // Deleting removes the group on the server, one dot and the house's page.
        assertNull(swipe().findViewWithTag(shed + "Group"));
    }

    private String header() {
        return ((TextView) view(R.id.group_configuration_change_text)).getText().toString();
    }

    private JsonObject house(String name) {
        // Finds a house by name among the account's groups on the server, or gives null if no
        // group has that name.
        for (JsonElement g : server.account("anna@example.com").getAsJsonArray("Groups"))
            if (g.getAsJsonObject().get("GroupName").getAsString().equals(name))
                return g.getAsJsonObject();
        return null;
    }
}
