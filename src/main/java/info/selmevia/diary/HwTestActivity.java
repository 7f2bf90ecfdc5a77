/*
 * Declares an activity that adds nothing to AppCompatActivity's inherited behavior.
 */
package info.selmevia.diary;

import androidx.appcompat.app.AppCompatActivity;

public class HwTestActivity extends AppCompatActivity {
}
