@"%JAVA_HOME%\bin\java" -jar "%~dp0jd-cli.jar" %*
