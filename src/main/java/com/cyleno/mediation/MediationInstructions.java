/*
 * Fetches mediation instructions for one ad slot through a file-backed MediationInstructionsCache
 * and returns them as a string. The constructor builds the request URL from the configured
 * endpoint base, the slot id, VERSION, the app's version code and package name, and the account
 * id. It also points the cache at a directory under the app's cache dir. getMediationInstructions
 * can empty the cache when a debug flag is set, then reads a response. It stores a single country
 * header value in Prefs and throws when the content failed validation.
 */
package com.cyleno.mediation;

import android.content.Context;

import com.cyleno.Configuration;
import com.cyleno.Prefs;
import com.cyleno.CyleNo;
import com.cyleno.common.android.AndroidUtil;
import com.cyleno.common.android.DebugSettings;
import com.cyleno.common.android.FileUtil;
import com.cyleno.common.android.Log;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

public class MediationInstructions {
    private final static String TAG = MediationInstructions.class.getSimpleName();
    /**
     * Sent as the mivc parameter of every request URL built here.
     */
    public static final String VERSION = "v4";
    private final Prefs prefs;
    private MediationInstructionsCache mediationInstructionsCache;

    public MediationInstructions(Context context, String slotId) {
        prefs = Prefs.getInstance(context);
        final String mediationInstructionsUrl = String.format("%s/mi?slotId=%s&mivc=%s&avc=%s&pid=%s&aid=%s",
                Configuration.getInstance().getMediationInstructionsEndpointBase(),
                slotId, VERSION, AndroidUtil.getApplicationVersionCode(context), AndroidUtil.getApplicationPackageName(context), CyleNo.getAccountId());
        final String cacheFileDirectory = FileUtil.appendPath(context.getCacheDir().getAbsolutePath(),
                "/piq/mediation_instructions/");
        mediationInstructionsCache =
                new MediationInstructionsCache(mediationInstructionsUrl, cacheFileDirectory, 1024,
                        new MediationInstructionsCache.ContentValidator() {
                            @Override
                            public boolean isValid(String content) {
                                // matches() requires the whole content to fit
                                // MediationInstructionsParser.VERIFIER; content that only partly
                                // matches is judged invalid.
                                Matcher matcher = MediationInstructionsParser.VERIFIER.matcher(content);
                                return matcher.matches();
                            }
                        });
    }

    /**
     * Return mediation instructions.
     *
     * @return new mediation instructions or if previously cached then returns a cached instructions.
     * @throws MediationInstructionsSyntaxException if failed validation.
     */
    public String getMediationInstructions() throws MediationInstructionsSyntaxException, IOException {
        // Either debug switch empties the cache, so the stored copy is gone before get() runs.
        if(DebugSettings.isAlwaysRefreshMediationInstructions() || CyleNo.isDebugReloadMediationInstructions()) {
            Log.d("DebugSettings: Clearing cache so we get fresh MI.");
            mediationInstructionsCache.clearCache();
        }

        MediationInstructionsCache.Response response = mediationInstructionsCache.get();

        if(response.hasHeaders()) {
            final List<String> country = response.getHeader("X-piq-country");
            // Only a header with exactly one value is used. A missing header or one with several
            // values leaves the saved country code unchanged.
            if(null != country && country.size() == 1) {
                String countryString = country.get(0);
                Log.d("Extracted country information from MI: " + countryString);
                prefs.setCountryCode(countryString);
                prefs.save();
            }
        }

        String content = response.getContent();

        // The response reports whether its content passed validation. On failure the content
        // itself goes into the exception message.
        if(!response.isPassedValidation()) {
            throw new MediationInstructionsSyntaxException("Failed validation, got: " + content, true);
        }

        return content;
    }

    public void clearLocalCache() {
        mediationInstructionsCache.clearCache();
    }
}
