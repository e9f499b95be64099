package de.daltatra.client.base;

class StarterThread extends Thread{
    KiStarter starter;
    public StarterThread(KiStarter starter){
        this.starter=starter;
    }
    /**
     * updated is set only after checkUpdate returns, so it marks completion.
     */
    public void run(){
        starter.checkUpdate();
        starter.updated=true;
    };
}
