package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Formats the name a patient is shown by.
 */
final class PatientAccessFormatter {
    private PatientAccessFormatter() {
    }

    /**
     * @return the patient's preferred nickname, in the form "(Nick Name)" when obfuscated is set;
     * the first name when the patient has no nickname.
     */
    static String formatNickname(Context context, PatientAccess patient, boolean obfuscated) {
        String nickname = patient.getNickname();
        if (StringUtils.isNullOrWhiteSpace(nickname)) {
            return null;
        }
        if (nickname.equals(patient.getFullname())) {
            return nickname.trim().split("\\s+")[0];
        }
        return obfuscated ? "(" + nickname + ")" : nickname;
    }
}
