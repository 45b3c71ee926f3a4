/*
 * Checks the Preference property delegate and AppSettings values, the SubscriptionStatus states,
 * HexCodec decoding, and SignatureVerifier against the key pair TestKeys generates. Each test
 * writes values and reads them back, and AppTest resets the app's singletons afterwards.
 */
package com.common.loud

import android.util.Base64
import app.billing.HexCodec
import app.billing.SubscriptionStatus
import app.billing2.SignatureVerifier
import app.settings.AppSettings
import com.common.loud.data.storage.Preference
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class StorageAndCodecTest : AppTest() {
    private var count by Preference("test-count", 5)
    /**
     * This delegate defaults to a Double, which the test expects Preference to refuse with
     * IllegalArgumentException when the property is read.
     */
    private var ratio by Preference("test-ratio", 0.5)

    @Test
    fun preferencesKeepWhatIsWrittenAndRejectOtherTypes() {
        assertEquals(5, count)
        count = 7
        assertEquals(7, count)
        AppSettings.adChannel = "abc"
        assertEquals("abc", AppSettings.adChannel)
        assertThrows(IllegalArgumentException::class.java) { ratio }
    }

    @Test
    fun theStoredProgressSurvivesANewReadAndKeepsTheLastValueOfAFlow() {
        AppSettings.progress = flowOf(3, 42)
        // Storing a flow is expected to keep its last value, 42 rather than 3. waitUntil polls
        // because the stored value may only become visible after the assignment returns.
        waitUntil { runBlocking { AppSettings.progress.first() } == 42 }
    }

    @Test
    fun subscriptionStatusOnlyExpiresASubscription() {
        val status = SubscriptionStatus.getInstance(RuntimeEnvironment.getApplication())
        // As asserted, markExpired on 0 leaves 0 and markSubscribed gives 1. Two markExpired calls
        // on 1 end at 6.
        SubscriptionStatus.setStatus(0)
        status.markExpired()
        assertEquals(0, SubscriptionStatus.getStatus())
        status.markSubscribed()
        assertEquals(1, SubscriptionStatus.getStatus())
        status.markExpired()
        status.markExpired()
        assertEquals(6, SubscriptionStatus.getStatus())
    }

    @Test
    fun hexDecodingPadsOddInputAndIgnoresCase() {
        // Odd-length input is padded on the right, so "abC" is read as "abC0" and gives 0xAB and
        // 0xC0; upper-case C counts the same as c.
        assertArrayEquals(byteArrayOf(0xAB.toByte(), 0xC0.toByte()), HexCodec.hexToBytes("abC"))
        // Non-hex characters are expected to decode as zero, so "0fzz" gives 0x0F and 0x00, and
        // null gives an empty array.
        assertArrayEquals(byteArrayOf(0x0F, 0x00), HexCodec.hexToBytes("0fzz"))
        assertEquals(0, HexCodec.hexToBytes(null).size)
    }

    @Test
    fun signaturesVerifyOnlyForTheSignedDataAndTheKey() {
        val purchase = TestKeys.purchase()
        // The public key is passed as Base64 text of its encoded form, the form decodePublicKey
        // takes.
        val key = SignatureVerifier.decodePublicKey(Base64.encodeToString(TestKeys.pair.public.encoded, Base64.DEFAULT))
        assertTrue(SignatureVerifier.verifySignature(key, purchase.originalJson, purchase.signature))
        // One extra space in the JSON, or a signature that is not valid Base64, must both give
        // false rather than throw. A key too short to parse throws IOException.
        assertFalse(SignatureVerifier.verifySignature(key, purchase.originalJson + " ", purchase.signature))
        assertFalse(SignatureVerifier.verifySignature(key, purchase.originalJson, "%%%"))
        assertThrows(IOException::class.java) { SignatureVerifier.decodePublicKey("AAAA") }
    }
}
