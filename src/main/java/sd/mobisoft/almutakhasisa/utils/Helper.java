/*
 * Static helpers used across screens: hiding the soft keyboard, reading whether GPS is an allowed
 * location provider, shaking a view, checking and normalising phone numbers, testing connectivity,
 * and showing success or error dialogs. validatePhone relies on removeSpaces and numberType.
 * getPhone applies the same prefix rewriting to give the form that starts with 0.
 */
package sd.mobisoft.almutakhasisa.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.StringTokenizer;

import sd.mobisoft.almutakhasisa.R;

public class Helper {

    public static String KEY_USER_PHONE = "KEY_USER_PHONE";
    public static String KEY_USER_CARD_NO = "KEY_USER_CARD_NO";
    // shown when a request gets no readable answer (no network, server down or an unexpected reply)
    public static String MSG_NOT_SENT = "تعذر إتمام العملية الرجاء المحاولة مرة أخرى";

    /**
     * Six circle drawables repeated eight times make 48 entries, so index i gets the same drawable
     * as index i modulo 6. For example, 7 and 13 both give circle_blue.
     */
    public static int background_colors[] = new int[]{R.drawable.circle_amber, R.drawable.circle_blue, R.drawable.circle_cyan, R.drawable.circle_green, R.drawable.circle_pink, R.drawable.circle_red,
            R.drawable.circle_amber, R.drawable.circle_blue, R.drawable.circle_cyan, R.drawable.circle_green, R.drawable.circle_pink, R.drawable.circle_red,
            R.drawable.circle_amber, R.drawable.circle_blue, R.drawable.circle_cyan, R.drawable.circle_green, R.drawable.circle_pink, R.drawable.circle_red,
            R.drawable.circle_amber, R.drawable.circle_blue, R.drawable.circle_cyan, R.drawable.circle_green, R.drawable.circle_pink, R.drawable.circle_red,
            R.drawable.circle_amber, R.drawable.circle_blue, R.drawable.circle_cyan, R.drawable.circle_green, R.drawable.circle_pink, R.drawable.circle_red,
            R.drawable.circle_amber, R.drawable.circle_blue, R.drawable.circle_cyan, R.drawable.circle_green, R.drawable.circle_pink, R.drawable.circle_red,
            R.drawable.circle_amber, R.drawable.circle_blue, R.drawable.circle_cyan, R.drawable.circle_green, R.drawable.circle_pink, R.drawable.circle_red,
            R.drawable.circle_amber, R.drawable.circle_blue, R.drawable.circle_cyan, R.drawable.circle_green, R.drawable.circle_pink, R.drawable.circle_red};

    public static void hideKeyboard(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isGPSOn() {
        // Reads the allowed-providers setting through the content resolver from DB.getInstance(),
        // so the method needs no Context argument.
        String provider = Settings.Secure.getString(DB.getInstance().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return provider.contains("gps");
    }

    public static void shakeView(View view) {
        YoYo.with(Techniques.Shake).duration(1000).playOn(view);
    }

    public static boolean validatePhone(String number) {
        boolean valid = false;
        number = removeSpaces(number);
        // After spaces are removed, anything shorter than ten characters is rejected without
        // further checks; empty input lands here too.
        if (number.length() >= 10) {
            // The 00249 test must come before the 0 test. A number starting 00249 also starts with
            // 0 and would otherwise be held to ten characters.
            if (number.startsWith("00249")) {
                if (number.length() != 14) {
                    valid = false;
                } else {
                    valid = true;
                }
            } else if (number.startsWith("249")) {
                if (number.length() != 12) {
                    valid = false;
                } else {
                    valid = true;
                }
            } else if (number.startsWith("+249")) {
                if (number.length() != 13) {
                    valid = false;
                } else {
                    valid = true;
                }
            } else if (number.startsWith("0")) {
                if (number.length() != 10) {
                    valid = false;
                } else {
                    valid = true;
                }
            } else {
                valid = false;
            }
            // Example: "00249 912 345 678" loses its spaces to 00249912345678 (14 characters,
            // passes). It becomes 0912345678 here, and numberType gives 2 for the prefix 091, so
            // it is valid.
            if (valid) {
                if (number.startsWith("+249")) {
                    number = number.replace("+249", "0");
                }
                if (number.startsWith("249")) {
                    number = number.replaceFirst("249", "0");
                }
                if (number.startsWith("00249")) {
                    number = number.replaceFirst("00249", "0");
                }
                if (number.length() == 10) {
                    // numberType returns 4 when the prefix is in none of its groups, so such
                    // numbers are rejected. For example, 0812345678 fails.
                    if (numberType(number) == 4) {
                        valid = false;
                    } else {
                        valid = true;
                    }
                } else {
                    valid = false;
                }
            }
        }
        return valid;
    }

    public static String getPhone(String number) {
        // Rewrites the same three prefixes to 0 without checking length. A number without them
        // comes back unchanged apart from its removed spaces.
        number = removeSpaces(number);
        if (number.startsWith("+249")) {
            number = number.replace("+249", "0");
        }
        if (number.startsWith("249")) {
            number = number.replaceFirst("249", "0");
        }
        if (number.startsWith("00249")) {
            number = number.replaceFirst("00249", "0");
        }
        return number;
    }

    public static String removeSpaces(String number) {
        // Only the space character is a delimiter, so tabs and other whitespace stay in the
        // result. For example, "091 234 5678" gives "0912345678".
        StringTokenizer st = new StringTokenizer(number, " ");
        StringBuffer sb = new StringBuffer();
        while (st.hasMoreElements()) {
            sb.append(st.nextElement());
        }
        return sb.toString();
    }

    public static int numberType(String number) {
        int response = 4;
        // Needs at least three characters or charAt throws; validatePhone calls it only with ten.
        String first2 = "" + number.charAt(0) + number.charAt(1);
        String first3 = "" + number.charAt(0) + number.charAt(1) + number.charAt(2);

        // The 01 test runs first, so any number starting 01 is group 1 whatever its third digit.
        if (first2.equals("01")) {
            response = 1;
        } else if (first3.equals("091") || first3.equals("090") || first3.equals("096")) {
            response = 2;
        } else if (first3.equals("092") || first3.equals("099") || first3.equals("093")) {
            response = 3;
        }

        return response;
    }

    public static boolean isConnectingToInternet(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Returns true as soon as any network reports CONNECTED. A missing ConnectivityManager
            // or network list yields false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    public static void showSuccessMessahe(final Context cnx, final boolean exit) {
        // The same fixed text is shown both as a short toast and as the dialog title.
        Toast.makeText(cnx, "تمت العملية بنجاح", Toast.LENGTH_SHORT).show();
        new SweetAlertDialog(cnx, SweetAlertDialog.SUCCESS_TYPE).setTitleText("تمت العملية بنجاح").setContentText("").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                // When exit is true, cnx must be an Activity, because confirming casts it and
                // finishes it.
                if (exit) {
                    ((Activity) cnx).finish();
                }
            }
        }).show();
    }

    public static void showErrorMessahe(Context cnx, String msg) {
        // Shows msg under a fixed "Oops..." title; no confirm listener is set here.
        new SweetAlertDialog(cnx, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops...").setContentText(msg).show();
    }

}
