/*
 * Runs the Start activity under Robolectric the way a launcher tap would. Before that, it writes a
 * small set of tab-separated data files into target/start-data and hands the folder to
 * StandInServer.start, so the files must exist before the server starts. After setup, the main
 * looper is drained so that posted work finishes before the view tree is read. printTexts then
 * walks the decor view and prints each visible, non-empty TextView. The same view is drawn into a
 * bitmap and saved as target/start-screen.png.
 */
package com.calnerio.au_weather_pro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import standin.StandInServer;

/**
 * The start command (README): Robolectric, the app's host here, launches Start the way the
 * launcher does, with the stand-in server answering from a small data set; the texts on the
 * screen are printed and the screen is written to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        File data = new File("target/start-data");
        // mkdirs also creates the parent target folder, and it returns false without failing when
        // the folder is already there, so repeated runs reuse it and overwrite each file.
        data.mkdirs();
        // The observation time is the current local time to the minute, in the pattern yyyy-MM-dd
        // HH:mm. The forecast rows below use LocalDate's ISO form for today and the next day.
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        Files.write(new File(data, "observations.tsv").toPath(),
                ("66062\t" + now + "\t23.4\t22.1\t12.0\t48\t6.1\tNNE\t15\t24\t1016.2\t0.4\n").getBytes());
        Files.write(new File(data, "forecasts.tsv").toPath(),
                ("66062\t" + LocalDate.now() + "\t16\t26\tMostly sunny.\n66062\t" + LocalDate.now().plusDays(1) + "\t17\t28\tShower or two.\n").getBytes());
        // The remote settings point the AuPI pages (radar, history, graph) at the stand-in.
        Files.write(new File(data, "remote_settings.tsv").toPath(), ("aupi\t" + StandInServer.AUPI_BASE + "\n").getBytes());
        Files.write(new File(data, "stations.tsv").toPath(), "66062\tSYDNEY (OBSERVATORY HILL)\t-33.8607\t151.2050\n".getBytes());
        Files.write(new File(data, "warnings.tsv").toPath(), ("NSW\tMon, 15 Jan 2024 11:00:00 +1100\tSevere Thunderstorm Warning\t"
                + "http://www.bom.gov.au/products/IDN28500.shtml\thttp://www.bom.gov.au/images/storm.png\n").getBytes());
        // The warning row's image address ends in storm.png, so a file of that name is placed
        // beside the data, copied from the app's lightning drawable. REPLACE_EXISTING lets later
        // runs overwrite it.
        Files.copy(Paths.get("src/main/res/drawable-nodpi/lightning.png"), data.toPath().resolve("storm.png"), StandardCopyOption.REPLACE_EXISTING);
        StandInServer.start(data);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Start start = Robolectric.buildActivity(Start.class, launch).setup().get();
        // Runs the tasks that setup posted to the main looper, so their results are on screen
        // before the texts and the screenshot are taken.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = start.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap has the decor view's laid-out size. Under GraphicsMode NATIVE, drawing onto
        // it renders real pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped along with all its children, so
     * hidden content is never printed. Each printed line is prefixed with the view's class name,
     * which also covers buttons and other TextView subclasses.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
