package ru.normevel.core;

/**
 * Вывод разрядности архитектуры
 */
public class JavaArch{

    public static void main(String[] args){

        String osArch = System.getProperty("os.arch");

        int result = 1; // на 1 считаем что ошибка

        if(osArch != null){
            osArch = osArch.trim();
            if(osArch.length() > 0){ // неправдоподобная, но всё-таки защита
                // Exit code 64 or 32 by the architecture name; 1 when it is unknown.
                result = osArch.contains("64") ? 64 : 32;
            }
        }

        System.exit(result);

    }

}
