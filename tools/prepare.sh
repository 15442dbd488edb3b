#!/bin/bash
# Run by exec-maven-plugin in generate-sources. Args: <basedir> <build dir> [<left-out list>]
# 1) unshade kotlin-android-extensions plugin jar  2) unzip AARs, patch their res for aapt1 (fixres.py), collect
#    classes into target/aar-classes (kotlinc/kapt via -classpath) + target/classes (javac, surefire)
# 3) aapt: R.java (app + every library package) + resources.ap_  4) Robolectric test_config.properties
set -euo pipefail
BASE=$1; T=$2; LEFTOUT=${3:-$BASE/leftout.txt}
FW=/usr/share/android-framework-res/framework-res.apk
TOOLS=$T/tools
if [ ! -f $TOOLS/kotlin-android-extensions-unshaded.jar ]; then
  java -cp "$TOOLS/asm.jar:$TOOLS/asm-commons.jar" $BASE/tools/Unshade.java \
    $TOOLS/kotlin-android-extensions.jar $TOOLS/kotlin-android-extensions-unshaded.jar
fi
# src/main/java less the files that leftout.txt names (not yet compiling), as links in $T/src-in
rm -rf $T/src-in; mkdir -p $T/src-in
(cd $BASE/src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) \
  | grep -vxF -f <(grep -v '^#' $LEFTOUT | sed 's|^src/main/java/||') \
  | while read -r f; do mkdir -p "$T/src-in/$(dirname "$f")"; ln -s "$BASE/src/main/java/$f" "$T/src-in/$f"; done
# the committed Hilt component goes to javac alone, in $T/src-component: kapt's Dagger makes its own copy (dropped after kapt)
C=it/bradatix/buddyfit/DaggerBuddyfitApp_HiltComponents_SingletonC.java; rm -rf $T/src-component; mkdir -p $T/src-component/$(dirname $C)
[ ! -e $T/src-in/$C ] || mv $T/src-in/$C $T/src-component/$C
mkdir -p $T/classes $T/aar-classes $T/generated-sources/r $T/test-classes/com/android/tools
mkdir -p $T/aars; RES_ARGS=(); PKGS=()
# unzip each AAR copied by dependency:copy-dependencies into target/aars/<name>/
for a in $T/aar-files/*.aar; do
  n=$(basename $a .aar); if [ ! -d $T/aars/$n ]; then unzip -qo $a -d $T/aars/$n; [ -d $T/aars/$n/res ] && python3 $BASE/tools/fixres.py $T/aars/$n/res; fi
done
rm -rf $T/aar-classes; mkdir -p $T/aar-classes
for a in $T/aar-files/*.aar; do d=$T/aars/$(basename $a .aar)
  # test-scope AARs (androidx.test:monitor, espresso-idling-resource, from robolectric): classes only -> target/test-classes
  case $(basename $d) in
    monitor-*|espresso-idling-resource-*) unzip -qo $d/classes.jar '*.class' -d $T/test-classes; continue;;
  esac
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/aar-classes
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/aar-classes; done
  [ -d $d/res ] && RES_ARGS+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
# kotlinc does not see target/classes (its own output dir) -> separate dir, passed with -classpath;
# javac and surefire do use target/classes, so copy there too
cp -r $T/aar-classes/. $T/classes/
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M $BASE/src/main/AndroidManifest.xml \
  -S $BASE/src/main/res "${RES_ARGS[@]}" \
  -I $FW \
  --extra-packages "$EXTRA" \
  -J $T/generated-sources/r \
  -F $T/resources.ap_
mkdir -p $T/generated-sources/r/it/bradatix/buddyfit
cat > $T/generated-sources/r/it/bradatix/buddyfit/BuildConfig.java <<EOB
package it.bradatix.buddyfit;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "it.bradatix.buddyfit";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  /** The backend: the stand-in in stubs/backend on this machine. */
  public static final String API_URL = "http://127.0.0.1:8099/";
}
EOB
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=it.bradatix.buddyfit
# (android_merged_resources / android_merged_assets not needed in binary resources mode)
EOP
python3 $BASE/tools/fixres.py --r $T/generated-sources/r
