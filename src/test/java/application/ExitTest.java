package application;

import static application.FxTestSupport.later;
import static application.FxTestSupport.menuItem;
import static application.FxTestSupport.newWindow;
import static application.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** In a JVM of its own (the pom's reuseForks), as exit ends JavaFX. */
class ExitTest {

	@Test
	void fileExitClosesTheProgram() throws Exception {
		FxTestSupport.restartAppDB(true);
		MainWindow window = newWindow();
		Thread fxThread = onFx(Thread::currentThread);
		later(menuItem(window, "Exit")::fire);
		fxThread.join(20000);
		assertFalse(fxThread.isAlive());
	}
}
