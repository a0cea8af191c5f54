package unnamed;

/**
 * Stand-in for the crash-reporting SDK's main module: nothing to set up here.
 */
public class MainModule {
}
