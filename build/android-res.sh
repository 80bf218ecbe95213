#!/usr/bin/env bash
# Run by pom.xml (generate-sources). Maven puts no AAR on a class path: each AAR that it copied to
# target/aar-files gives its classes.jar to the class paths (test libraries' to the test classes),
# and Debian's aapt links the app's res with every library's res, writing each package's R
# (com.velretro.teacher.R with final ids) and the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
u() { unzip -qo "$@" || [ $? = 11 ]; }
res=''
pkgs=org.devio.rn.splashscreen
mkdir -p target/aar target/classes target/test-classes target/generated-sources/r
for f in target/aar-files/*.aar; do
    d=target/aar/$(basename "$f" .aar)
    case $d in
        *monitor*|*espresso*)
            u "$f" classes.jar -d "$d"
            u "$d/classes.jar" -x 'META-INF/*' -d target/test-classes
            continue;;
    esac
    u "$f" -x 'jni/*' -d "$d"
    u "$d/classes.jar" -x 'META-INF/*' -d target/classes
    [ -d "$d/res" ] && res="$res -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
# The splash screen's refs.xml only names the app's own launch_screen layout; aapt would let that
# alias shadow the app's file, so the splash screen's res comes without it.
mkdir -p target/splash-res/values
cp node_modules/react-native-splash-screen/android/src/main/res/values/styles.xml target/splash-res/values/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
    -S target/splash-res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J target/generated-sources/r -F target/resources.ap_
