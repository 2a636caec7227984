/*
 * Drives SocialV4 and HivePicture end to end against the StubServerRule server under Robolectric.
 * The community test shows that showCommunity refuses until AuthV4.setup and a guest AuthV4.signIn
 * have both succeeded, and that it then opens a screen that reports success when backed out of.
 * The gallery test writes a real PNG to disk and feeds its URI back as the result of the
 * ACTION_PICK activity that getPictureFromGallery starts, expecting a non-empty base64 string.
 * Listeners store their results in local vars, which Drive's await reads until they are set.
 */
package com.galvivo.social

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.auth.Drive.await
import com.galvivo.auth.Drive.openScreen
import com.prilerex.StubServerRule
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SocialV4Test {
    @get:Rule val stub = StubServerRule()

    @Before
    fun setUp() {
        // Registered before every test so calls that open screens or pickers find a running recent
        // activity.
        HiveActivity.setRecentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    @Test
    fun showCommunityWantsAPlayerThenShowsTheCommunityUntilClosed() {
        var answer: ResultAPI? = null
        val listener = object : SocialV4.SocialV4ShowCommunityListener { override fun onShowCommunity(result: ResultAPI) { answer = result } }
        SocialV4.showCommunity(SocialV4.ProviderType.HIVE, listener)
        // The not-signed-in answer is read with !! right after the call, so this case must reach
        // the listener before showCommunity returns.
        assertEquals(ResultAPI.Code.SocialNeedSignIn, answer!!.code)

        var setup: ResultAPI? = null
        AuthV4.setup(object : AuthV4.AuthV4SetupListener {
            override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?) { setup = result }
        })
        // await keeps checking the lambda until it yields a result, and setup has to succeed
        // before signIn is tried.
        assertTrue(await { setup }.isSuccess)
        var signIn: ResultAPI? = null
        AuthV4.signIn(AuthV4.ProviderType.GUEST, object : AuthV4.AuthV4SignInListener {
            override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) { signIn = result }
        })
        assertTrue(await { signIn }.isSuccess)

        // Cleared so the await below waits for the answer to this second call instead of returning
        // the stale SocialNeedSignIn result.
        answer = null
        SocialV4.showCommunity(SocialV4.ProviderType.HIVE, listener)
        // Backing out of the community screen closes it and makes the listener fire with success.
        openScreen().onBackPressed()
        assertTrue(await { answer }.isSuccess)
    }

    @Test
    fun galleryPictureComesBackAsBase64() {
        val file = File.createTempFile("pick", ".png").apply { deleteOnExit() }
        // A 40 by 20 RGB image, so the picked file decodes as a genuine PNG.
        ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file)
        var answer: Pair<ResultAPI, String?>? = null
        HivePicture.getPictureFromGallery(10, "PNG", 100, object : HivePicture.HivePictureResultListener {
            override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) { answer = result to base64encodeString }
        })
        val screen = openScreen()
        // getPictureFromGallery must start a pick activity for a result from the opened screen,
        // and the test takes that request here.
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Answers that request with RESULT_OK and the temp file's URI, as a gallery app would.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val (result, picture) = await { answer }
        // The result's text is the failure message, so a failing read shows its code.
        assertTrue(result.toString(), result.isSuccess)
        assertTrue(picture!!.isNotEmpty())
    }
}
