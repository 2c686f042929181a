package unnamed;

/**
 * A page that reports its loading progress, 0 to 100, to the loading page.
 */
public interface ProgressSource {
    int getProgress();
}
