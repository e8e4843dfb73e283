package app.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrationUtils {
    public static void vibrate(Context context, int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        //FYI, first value is pause ms(0 mean no pause), second value is vibrate ms
        long [] pattern = {500,1000,500,1000};
        // repeat is an index into pattern to loop from, and -1 plays once. One pass takes
        // 500+1000+500+1000 = 3000 ms.
        vibrator.vibrate(pattern, repeat);
    }
}
