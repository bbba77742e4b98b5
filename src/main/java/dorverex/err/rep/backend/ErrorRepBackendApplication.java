/*
 * Application subclass that starts ACRA crash reporting when the app is created; the annotation
 * sends reports to the given form URI and shows the errorToast text as a toast, with no dialog
 * afterwards.
 */
package dorverex.err.rep.backend;

import android.app.Application;

import dorverex.remy.lite.R;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", formUri = "http://crashreports.example/errorReportingBackend.php", mode = ReportingInteractionMode.TOAST, resToastText = R.string.errorToast, forceCloseDialogAfterToast = false)
public class ErrorRepBackendApplication extends Application {
	@Override
	public void onCreate() {
		// The following line triggers the initialization of ACRA
		ACRA.init(this);
		super.onCreate();
	}
}
