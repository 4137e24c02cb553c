// Installs the JVM host's adaptations to the Android platform (stubs/androidhost) in every run of
// the app under Robolectric, the start command included: Robolectric finds this plug-in through
// META-INF/services and calls it before each application starts.
package androidhost;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class HostAdaptations implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // Called again for each application setup, so every test's fresh app gets the adaptations,
        // not only the first app of the run.
        StreamContent.install();
    }
}
