/*
 * Walks SystemSet to About and Disclaimer and back. Since next only reports the class that was
 * started, each target screen is opened separately. Disclaimer's back button starts SystemSet
 * again because opening Disclaimer finished SystemSet, which About does not do.
 */
package com.belvedor.WMQSForDeliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class SystemSetTest extends Harness {

	@Test
	public void settingsOpenAboutAndDisclaimerAndTheirBackButtonsReturn() {
		SystemSet set = open(SystemSet.class, new Intent(app, SystemSet.class));
		click(set, R.id.systemset_about_btn);
		assertEquals(About.class.getName(), next(set));
		About about = open(About.class, new Intent(app, About.class));
		assertEquals("关于我们", text(about, R.id.title_bar_content_tv));
		click(about, R.id.title_bar_back_btn);
		assertTrue(about.isFinishing());

		click(set, R.id.systemset_disclaimer_btn);
		assertEquals(Disclaimer.class.getName(), next(set));
		// Unlike About, opening Disclaimer finishes SystemSet.
		assertTrue(set.isFinishing());
		Disclaimer disclaimer = open(Disclaimer.class, new Intent(app, Disclaimer.class));
		assertEquals("免责申明", text(disclaimer, R.id.title_bar_content_tv));
		click(disclaimer, R.id.title_bar_back_btn);
		// Back from Disclaimer starts SystemSet anew, since that screen has already finished.
		assertEquals(SystemSet.class.getName(), next(disclaimer));
		assertTrue(disclaimer.isFinishing());

		click(set, R.id.title_bar_back_btn);
		assertTrue(set.isFinishing());
	}
}
