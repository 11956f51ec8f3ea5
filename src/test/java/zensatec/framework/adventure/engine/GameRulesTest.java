/*
 * Loads the t_rules adventure and checks three things: which of Leva's events fires, how Operand
 * compares Prova's attributes, and how event opcodes reach AdventureScreen and its host Callback.
 * Each JUnit test passes the name of a public static check method to Host.run, once boot has
 * started Host. load() asserts that GameLoader also registers the game as the Game singleton.
 * checkScreenEvents never calls load(); after setScreen it takes the game from Game.getInstance.
 */
package zensatec.framework.adventure.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import dordarix.Host;
import zensatec.framework.GameManager;
import zensatec.framework.GameView;
import zensatec.framework.adventure.AdventureScreen;
import zensatec.util.Callback;
import zensatec.util.ObjectList;

/**
 * The adventure engine's rules on adventure/t_rules, loaded by GameLoader. Runs in the
 * MIDlet loader, in the engine's own package.
 */
public class GameRulesTest {

    @BeforeClass
    public static void boot() throws Exception {
        Host.start();
    }

    @Test
    public void conditionsOrClausesAndEventsFirstThatHolds() throws Exception {
        // The string must match the public static method's name, so renaming checkConditions
        // without it breaks the run.
        Host.run(GameRulesTest.class, "checkConditions");
    }

    @Test
    public void operatorsOnIntegerAndStringAttributes() throws Exception {
        Host.run(GameRulesTest.class, "checkOperators");
    }

    @Test
    public void eachOpcodeReachesTheAdventureScreen() throws Exception {
        Host.run(GameRulesTest.class, "checkScreenEvents");
    }

    private static Game load() {
        // A null result fails the assertion below before the cast result is used.
        final Game game = (Game) new GameLoader().load("adventure/t_rules");
        assertNotNull("adventure/t_rules does not load", game);
        assertEquals(100, game.getStage());
        // Callers that go through Game.getInstance depend on the loader installing this instance.
        assertSame(game, Game.getInstance());
        return game;
    }

    /** Sets Leva's stato and colore, triggers its events, returns its esito (2: event b, 3: c). */
    private static String fire(Item leva, String stato, String colore) {
        leva.getAttribute("stato").setValue(stato);
        leva.getAttribute("colore").setValue(colore);
        // A fresh Values of "0" clears any earlier result, so the value read afterwards shows only
        // which event ran this time.
        leva.getAttribute("esito").setValues(new Values("0"));
        // The assertion needs triggerEvents to report true; c has no condition, so some event
        // always runs.
        assertTrue(leva.triggerEvents());
        return leva.getAttributeValue("esito");
    }

    public static void checkConditions() {
        final Game game = load();
        final Item leva = game.findItem("Leva");
        // b: (stato == 1 OR stato == 2) AND colore in {"verde", Prova.s}; c has no condition
        assertEquals("2", fire(leva, "2", "verde"));
        assertEquals("2", fire(leva, "1", "ab"));
        // rosso fails the colore test, so b is skipped and the unconditional c sets 3.
        assertEquals("3", fire(leva, "1", "rosso"));
        assertEquals("3", fire(leva, "3", "verde"));
        // an event finds its effect by name
        assertEquals("e", ((Event) leva.getChild("b", 1)).getChild("e", 1).getName());
        // c copied Prova.tre into esito: a later change of esito leaves the source alone
        leva.getAttribute("esito").setValue("0");
        assertEquals("copy effect shares the source's values", "3",
                game.findItem("Prova").getAttributeValue("tre"));
    }

    private static boolean test(String attribute, int operator, String operands) {
        final ObjectList list = new ObjectList();
        // Java's "".split(",") yields one empty string, so an empty list is built explicitly
        // instead.
        final String[] values = operands.length() == 0 ? new String[0] : operands.split(",");
        for (int i = 0; i < values.length; i++) {
            // "@name" names an attribute of Prova; anything else is a literal operand.
            list.add(values[i].startsWith("@") ? new Operand("Prova", values[i].substring(1))
                    : new Operand(values[i]));
        }
        return new Operand("Prova", attribute).test(operator, list);
    }

    /** expected: one digit per operator 0..7 (== != <= < >= > none-of any-of). */
    private static void ops(String attribute, String operands, String expected) {
        // Only as many operators are tested as there are digits, and each '1' expects test to
        // hold.
        for (int op = 0; op < expected.length(); op++) {
            assertEquals(attribute + " op " + op + " " + operands, expected.charAt(op) == '1',
                    test(attribute, op, operands));
        }
    }

    public static void checkOperators() {
        load();
        // Trace: 3 vs 2 fails ==, <= and <; it holds for !=, >= and > and for none-of; it fails
        // any-of.
        ops("n", "2", "01001110"); // n = 3, Integer
        ops("n", "3", "10101001");
        ops("n", "4", "01110010");
        // Operators 0–5 give the same result as against 1 alone, while none-of and any-of see the
        // 3 in the list.
        ops("n", "1,3", "01001101");
        ops("n", "@tre", "10101001");
        // With no operands, any-of can never hold and none-of always holds.
        assertFalse(test("n", 7, ""));
        assertTrue(test("n", 6, ""));
        ops("s", "ab", "10000001"); // s = "ab", String: only == and != besides 6 and 7
        ops("s", "ac", "01000010");
        ops("s", "x,ab", "01000001");
        // Every operator but any-of fails here.
        ops("m", "3", "00000001"); // m = "3#4": numeric operators never hold
    }

    /** The host of the screen: the last (source, command) it was handed. */
    public static Object[] handled;

    public static void checkScreenEvents() throws Exception {
        // The game loop keeps off the screen, which runs only on this thread.
        GameView.setManager(null);
        // The fixed delay gives the game loop time to stop before this thread drives the screen.
        Thread.sleep(200);
        handled = null;
        final AdventureScreen screen = new AdventureScreen(new Callback() {
            public void handle(Object item, int command, Object payload) {
                handled = new Object[] { item, new Integer(command), payload };
            }
        }, "t_rules");
        final GameManager manager = GameManager.getInstance();
        manager.setScreen(screen);
        final Game game = Game.getInstance();
        // Host.field reads private fields by name, so renaming listener, location and the rest
        // breaks these checks.
        assertSame(screen, Host.field(game, "listener"));
        assertSame(game.find(1, "Cucina"), Host.field(screen, "location"));
        // Clearing the left soft key means the ZAINO label can only come from the event.
        manager.setSoftKeyLabel(null, GameManager.LEFT);

        // Pulsante's event: 0 set Player.intro_end, 1 move Player, 2 dialog, 3 cutscene, 4 end
        assertTrue(game.findItem("Pulsante").triggerEvents());
        assertEquals("true", game.getPlayerAttribute("intro_end"));
        assertEquals("ZAINO", manager.getSoftKeyLabel(GameManager.LEFT));
        assertSame(game.find(1, "Cantina"), game.getCurrentLocation());
        assertSame(game.getCurrentLocation(), Host.field(screen, "location"));
        final Phase phase = (Phase) ((Conversation) game.find(4, "dialogo")).getChild("p1", 0);
        assertEquals("Ciao!", phase.getText());
        assertSame(phase, Host.field(screen, "pendingAction"));
        assertSame(Host.field(screen, "dialog"), Host.field(screen, "currentPanel"));
        // the level's end waits in the queue while the cutscene plays
        assertEquals(Boolean.TRUE, Host.field(screen, "cutscenePlaying"));
        // handled is still null here, which shows opcode 4 is queued and has not yet been
        // dispatched.
        assertEquals(1, ((ObjectList) Host.field(screen, "eventQueue")).size());
        assertEquals(null, handled);
        // The tick ends the cutscene and drains the queue, so the host receives the screen with
        // command 0.
        screen.onTick(1000);
        assertEquals(Boolean.FALSE, Host.field(screen, "cutscenePlaying"));
        assertEquals(0, ((ObjectList) Host.field(screen, "eventQueue")).size());
        assertNotNull("opcode 4 did not reach the host", handled);
        assertSame(screen, handled[0]);
        assertEquals(new Integer(0), handled[1]);

        // closing the phase runs its option once; a later message closes without it
        final Item prova = game.findItem("Prova");
        screen.handleKey(8);
        assertEquals("1", prova.getAttributeValue("scelta"));
        prova.getAttribute("scelta").setValue("0");
        // showSpeech is private and found by exact parameter types, so changing its signature
        // fails only at run time.
        final java.lang.reflect.Method speech = AdventureScreen.class.getDeclaredMethod("showSpeech",
                new Class[] { String.class, zensatec.resource.Drawable.class });
        speech.setAccessible(true);
        speech.invoke(screen, new Object[] { "Preso!", null });
        // This closes the speech bubble without rerunning the phase's option, so scelta stays 0.
        screen.handleKey(8);
        assertEquals("0", prova.getAttributeValue("scelta"));
    }
}
