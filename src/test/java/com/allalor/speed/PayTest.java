/*
 * Tests the pay page: the plan prices, the QR images written to the files directory, and charging
 * with a card code typed on the on-screen keypad. Each image is decoded with zxing to check its
 * payload, and the image on screen is identified by the path its bitmap came from. Card charges go
 * to the stub backend, where a held card succeeds once and fails after that.
 */
package com.allalor.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allalor.speed.activity.MainFragmentActivity;
import com.allalor.stub.StubBackend;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PayTest extends AppTestBase {
	/**
	 * Keypad button id for each digit, indexed by the digit itself, so KEYS[0] is bt13 and KEYS[9]
	 * is bt11.
	 */
	private static final int[] KEYS = { R.id.bt13, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt5, R.id.bt6,
			R.id.bt7, R.id.bt9, R.id.bt10, R.id.bt11 };

	private MainFragmentActivity payPage() {
		MainFragmentActivity main = startMain();
		main.findViewById(R.id.pay_btn).performClick();
		return main;
	}

	private static String qrText(File png) throws Exception {
		BufferedImage image = ImageIO.read(png);
		// Reads every pixel as a packed ARGB int, with a row stride equal to the width, which is
		// the layout RGBLuminanceSource takes.
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
	}

	private static String shownFrom(ImageView view) {
		// The path the bitmap was created from shows which file the view displays, with no pixel
		// comparison.
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	@Test
	public void pricesAndPlanQrCodesWithUserId() throws Exception {
		// Files left from an earlier run are written again.
		Files.write(new File(app.getFilesDir(), "picYear.png").toPath(), new byte[] { 1 });
		Files.write(new File(app.getFilesDir(), "picSeason.png").toPath(), new byte[] { 1 });
		MainFragmentActivity main = payPage();
		// Prices arrive asynchronously, so the looper is run until the year price text is filled
		// in.
		waitFor(() -> ((TextView) main.findViewById(R.id.tv_year_price)).length() > 0);
		assertEquals("30元", ((TextView) main.findViewById(R.id.tv_quarter_price)).getText().toString());
		assertEquals("100元", ((TextView) main.findViewById(R.id.tv_year_price)).getText().toString());

		// Each QR payload ends in the plan name and the user id 100001 that the stub hands out.
		assertEquals("http://pay.example/pay/jstcode/season/100001", qrText(new File(main.getFilesDir(), "picSeason.png")));
		assertEquals("http://pay.example/pay/jstcode/year/100001", qrText(new File(main.getFilesDir(), "picYear.png")));
		ImageView code = (ImageView) main.findViewById(R.id.image_twocode);
		main.findViewById(R.id.year).performClick();
		assertTrue(shownFrom(code).endsWith("picYear.png"));
		main.findViewById(R.id.quarter).performClick();
		assertTrue(shownFrom(code).endsWith("picSeason.png"));
		// Focus alone, not only a click, must switch the displayed code back to the yearly one.
		main.findViewById(R.id.year).requestFocus();
		assertTrue(shownFrom(code).endsWith("picYear.png"));
		assertEquals(R.drawable.background_select, backgroundRes(main.findViewById(R.id.pay_card_erwei)));
	}

	private static Dialog typeCard(MainFragmentActivity main, String code) {
		main.findViewById(R.id.pay_card_button).performClick();
		Dialog keypad = dialogWith(R.id.editText1);
		for (char c : code.toCharArray()) {
			// c - '0' turns a digit character into its KEYS index; for example, '7' gives 7, which
			// is bt10.
			keypad.findViewById(KEYS[c - '0']).performClick();
		}
		// bt8 is pressed after the digits; the tests below treat it as the submit key.
		keypad.findViewById(R.id.bt8).performClick();
		return keypad;
	}

	private static Dialog chargeResult() {
		Dialog result = dialogWith(R.id.iv_icon);
		// The result dialog is polled until its OK button is visible, which is the sign used here
		// that the charge answer has arrived.
		waitFor(() -> result.findViewById(R.id.dialog_ok).getVisibility() == View.VISIBLE);
		return result;
	}

	@Test
	public void cardCodeMustBeTenDigits() {
		MainFragmentActivity main = payPage();
		Dialog keypad = typeCard(main, "");
		EditText code = (EditText) keypad.findViewById(R.id.editText1);
		// An empty code is rejected on the device, with an error set on the field.
		assertEquals("输入的密码不能为空,请重新输入", code.getError().toString());
		keypad.findViewById(R.id.bt4).performClick();

		keypad = typeCard(main, "123");
		code = (EditText) keypad.findViewById(R.id.editText1);
		assertEquals("输入的密码格式不对,请重新输入", code.getError().toString());
		// A code of the wrong length is cleared and never reaches the backend, as the zero charge
		// count shows.
		assertEquals(0, code.length());
		assertEquals(0, StubBackend.count("charge"));
	}

	@Test
	public void heldCardPaysOnceThenFails() throws Exception {
		// The stub holds one card worth 30 days.
		StubBackend.addCard("1234567890", 30);
		MainFragmentActivity main = payPage();
		typeCard(main, "1234567890");
		Dialog result = chargeResult();
		assertEquals(R.drawable.dialog_success_duihao, backgroundRes(result.findViewById(R.id.iv_icon)));
		result.findViewById(R.id.dialog_ok).performClick();

		main.findViewById(R.id.speed_btn).performClick();
		// Going back to the speed page fetches user info again, so the remaining days reflect the
		// charge.
		waitFor(() -> ((TextView) main.findViewById(R.id.time)).getText().toString()
				.startsWith("尊敬的VIP用户,您当前还可以使用30天"));

		main.findViewById(R.id.pay_btn).performClick();
		// The same card a second time: the result must show the failure icon and the failure
		// notice.
		typeCard(main, "1234567890");
		result = chargeResult();
		assertEquals(R.drawable.dialog_failure_chahao, backgroundRes(result.findViewById(R.id.iv_icon)));
		assertEquals(View.VISIBLE, result.findViewById(R.id.iv_failure_notice).getVisibility());
	}
}
