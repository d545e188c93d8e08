/*
 * Checks Exercise.parser. A JSON array gives one Exercise per object element, and a non-object
 * element such as 7 is dropped. Malformed text or null gives an empty list instead of an
 * exception; met is compared within 0.001.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
    @Test
    public void parsesExercisesAndSkipsWhatIsNotAnObject() {
        List<Exercise> list = Exercise.parser.parse("[{\"name\":\"Jumping jacks\",\"duration\":30,\"met\":8.0},7]");
        assertEquals(1, list.size());
        assertEquals("Jumping jacks", list.get(0).getName());
        assertEquals(30, list.get(0).getDuration());
        assertEquals(8.0, list.get(0).getMet(), 0.001);
    }

    @Test
    public void malformedJsonGivesAnEmptyList() {
        assertTrue(Exercise.parser.parse("{not json").isEmpty());
        assertTrue(Exercise.parser.parse(null).isEmpty());
    }
}
