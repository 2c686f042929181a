/*
 * Checks that the Billing page, shown as ActivationScreen, leads back to the main menu both when
 * the right soft key is pressed and when the product becomes activated.
 */
package unnamed;

import org.junit.Test;

public class BillingPageTest extends MidletRun {

    @Test
    public void tryGoesBackToTheMenuWhenTheMenuOpenedIt() throws Exception {
        menu();
        // down to the last item, Billing
        press(-2, -2, -2, -2, -2, -2, -2, -5);
        shown(ActivationScreen.class);
        press(-7);
        shown(MainMenuScreen.class);
    }

    @Test
    public void opensTheRequestedPageByItselfOncePaid() throws Exception {
        open("Billing", null);
        shown(ActivationScreen.class);
        ActivationScreen.engine.setProductActivated(true);
        shown(MainMenuScreen.class);
        // Puts the static activation flag back, since it outlives this test.
        ActivationScreen.engine.setProductActivated(false);
    }
}
