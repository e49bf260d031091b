package android.os;

/**
 * Stand-in for the phone's binder interface android.os.IFingerScanService, the "fingerscan"
 * system service of the maker's framework, with only the call the app makes. The service itself
 * lives on the phone (here: the host's com.almero.host.FingerScanService).
 */
public interface IFingerScanService extends IInterface {
	void setOnTestCode(boolean on) throws RemoteException;

	abstract class Stub extends Binder implements IFingerScanService {
		private static final String DESCRIPTOR = "android.os.IFingerScanService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IFingerScanService asInterface(IBinder binder) {
			// A binder from another process gives null here, since this Stub has no Proxy;
			// generated AIDL code would wrap it in one.
			return binder == null ? null : (IFingerScanService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
