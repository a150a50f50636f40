// Stand-in for the Android support library's Fragment: the framework's own fragment, managed by
// the FragmentManager that AppCompatActivity.getSupportFragmentManager() returns.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
