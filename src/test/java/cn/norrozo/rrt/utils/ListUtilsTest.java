/*
 * Checks ListUtils. A null list is expected to equal an empty list but not a list with items.
 * addUnique returns false, and leaves the list at one element, when the item is already present.
 */
package cn.norrozo.rrt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListUtilsTest {

    @Test
    public void nullAndEmptyListsAreEqualAndAddUniqueKeepsOneCopy() {
        assertTrue(ListUtils.equals(null, new ArrayList<String>()));
        assertFalse(ListUtils.equals(Arrays.asList("a"), null));
        List<String> list = new ArrayList<>();
        assertTrue(ListUtils.addUnique(list, "a"));
        assertFalse(ListUtils.addUnique(list, "a"));
        assertEquals(1, list.size());
    }
}
