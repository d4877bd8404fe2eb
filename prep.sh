#!/bin/bash
# Fetches the AARs of aars.txt, puts their classes in target/classes, links all res with aapt (R classes + target/app.ap_)
# and writes the com/android/tools/test_config.properties that Robolectric reads.
set -e; cd "$(dirname "$0")"; T=$PWD/target
# 1. fetch the AARs of aars.txt (group:artifact:version) with a throwaway pom: no transitive resolution
mkdir -p $T; { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration><outputDirectory>aar</outputDirectory><artifactItems>'
  while IFS=: read g a v; do echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type></artifactItem>"; done < aars.txt
  echo '</artifactItems></configuration></plugin></plugins></build></project>'; } > $T/aars.xml
mvn -q -f $T/aars.xml dependency:copy
rm -rf $T/x $T/gen; mkdir -p $T/x $T/gen $T/classes $T/test-classes/com/android/tools
S=(); P=()
for f in $T/aar/*.aar; do
  d=$T/x/$(basename $f .aar); unzip -qo $f -d $d
  unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && S+=(-S $d/res)
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' $T/x/*/res/values*/*.xml   # aapt v1: no <id> tag, no API-31 attrs
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/app.ap_ --extra-packages $(IFS=:; echo "${P[*]}")
javac -nowarn -d $T/classes $(find $T/gen -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=de.vallador.app\n' \
  $PWD/src/main/AndroidManifest.xml $T/app.ap_ > $T/test-classes/com/android/tools/test_config.properties
