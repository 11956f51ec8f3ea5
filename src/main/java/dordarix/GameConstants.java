package dordarix;

/**
 * Shared asset names and chapter titles.
 */
public interface GameConstants {

    // ---- Asset files ----

    /** Splash logo resource names. */
    String[] logoNames = { "logo_one", "logo_emi", "logo_vasco" };

    /** Chapter and mini-game display titles. */
    String[] chapterTitles = { "INTRODUZIONE", "GIRO IN SKATE",
            "LA FABBRICA", "INSEGUIMENTO", "LA VILLA", "GUASTAFESTE" };

}
