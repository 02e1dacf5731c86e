package dialog;
public class LoadingDialog extends androidx.fragment.app.DialogFragment {}
