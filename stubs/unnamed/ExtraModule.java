package unnamed;

/**
 * Stand-in for the crash-reporting SDK's extra module: nothing to set up here.
 */
public class ExtraModule {
}
