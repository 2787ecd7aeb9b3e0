/*
 * Each test builds GooglePlayActivity from the intent purchase() makes. The first test binds
 * GameService for the game's package through the shadow application and idles the main looper so
 * queued work runs. It then checks what the service recorded, the order number saved to
 * preferences and the result the activity finished with. The second leaves out the role and binds
 * nothing, expecting a refusal during setup.
 */
package com.torrora.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.selrara.fiinote.AppTestSetup;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.wallet.GooglePlayActivity;
import com.torrora.android.sdk.wallet.IQuickGameService;
import com.torrora.android.sdk.wallet.IQuickGameServiceCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The Play billing bridge as a game starts it: GooglePlayActivity binds the game's service
 * (com.torrora.service), gets an order number from it and runs the purchase through Play Billing,
 * whose stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The bind intent is aimed at this package, and the same name goes in the gamePackageName
	 * extra the activity reads.
	 */
	private static final String GAME = "com.example.game";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
	}

	/** The game's side of the service: it hands out an order number and records what it is asked. */
	static final class GameService extends IQuickGameService.Stub {
		/**
		 * Set by registerCallback; preparePay answers through it, so preparePay before
		 * registration throws NullPointerException.
		 */
		IQuickGameServiceCallback callback;
		QGOrderInfo prepared;
		String verified;

		@Override
		public void registerCallback(IQuickGameServiceCallback callback) {
			this.callback = callback;
		}

		@Override
		public void unregisterCallback(IQuickGameServiceCallback callback) {
			// Clears the callback whatever argument is given.
			this.callback = null;
		}

		@Override
		public void preparePay(QGOrderInfo orderInfo, QGRoleInfo roleInfo) throws RemoteException {
			prepared = orderInfo;
			// Answers synchronously with orderNo "QG-1", which the first test expects saved as
			// quickNum.
			callback.getOrderIdSuccessful("{\"data\":{\"orderNo\":\"QG-1\"}}");
		}

		@Override
		public void prePay(QGOrderInfo orderInfo, QGRoleInfo roleInfo) {
		}

		@Override
		public void uploadPayInfo(QGOrderInfo orderInfo, QGRoleInfo roleInfo) {
		}

		@Override
		public void verifyGooglePlay(String originalJson, String signature, String orderNo) {
			// Both verify calls record the order number, so a null here means neither was made.
			verified = orderNo;
		}

		@Override
		public void verifyGooglePlayHistoryOrder(String originalJson, String signature, String orderNo) {
			verified = orderNo;
		}
	}

	private static Intent purchase(boolean withRole) {
		QGOrderInfo order = new QGOrderInfo();
		// "order-7" is expected back as the orderId extra, and "gems_100" in the order passed to
		// preparePay.
		order.setProductOrderId("order-7");
		order.setGoodsId("gems_100");
		QGRoleInfo role = new QGRoleInfo();
		role.setRoleId("r1");
		Intent intent = new Intent().setClassName("com.wallet.univer", GooglePlayActivity.class.getName())
				.putExtra("orderInfo", order).putExtra("gamePackageName", GAME);
		// Without a role the intent has no roleInfo extra at all, which the second test relies on.
		return withRole ? intent.putExtra("roleInfo", role) : intent;
	}

	@Test
	public void purchaseRunsThroughPlayBillingAndEndsUnpaid() {
		GameService game = new GameService();
		// Binding an intent with action com.torrora.service and the game's package yields this
		// Stub as the service's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.torrora.service").setPackage(GAME),
				new ComponentName(GAME, GAME + ".QuickGameService"), game);
		GooglePlayActivity activity = Robolectric.buildActivity(GooglePlayActivity.class, purchase(true)).setup().get();
		// Runs queued main-looper work, such as the service connection and the billing callbacks,
		// before the assertions read their effects.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("gems_100", game.prepared.getGoodsId());
		assertEquals("QG-1", app.getSharedPreferences("walletOrder", 0).getString("quickNum", null));
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(2002, shadow.getResultCode());
		assertEquals("order-7", shadow.getResultIntent().getStringExtra("orderId"));
		// launchBillingFlow finds no test purchase for the sku, so it reports BILLING_UNAVAILABLE
		// with "Play Billing is not available", which the activity puts after its own prefix.
		assertEquals("google play pay failed. msg:Play Billing is not available", shadow.getResultIntent().getStringExtra("msg"));
		// No purchase was made, so neither verify call may happen.
		assertNull(game.verified);
	}

	@Test
	public void purchaseWithoutTheGamesRoleIsRefusedUnpaid() {
		// No service is registered, so the refusal must come before any binding is needed; both
		// unpaid endings expect result code 2002.
		GooglePlayActivity activity = Robolectric.buildActivity(GooglePlayActivity.class, purchase(false)).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(2002, shadowOf(activity).getResultCode());
		assertEquals("the data come from game is invalid.", shadowOf(activity).getResultIntent().getStringExtra("msg"));
	}
}
